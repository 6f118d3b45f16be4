/*
 * Lists the bookmark categories from ReadingDatabase and lets the user add, rename or delete them.
 * The categories field is the adapter's only data. Each change writes to the database first and
 * then calls reloadCategories, which reads the whole list again and notifies the adapter, so the
 * list shows the database as it is after the change. Adding goes through a text dialog from the
 * options menu, renaming through a dialog whose OK is handled by CategoryRenameListener, and
 * deleting happens at once from the row's button.
 */
package net.pelnolin.ranobe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import net.pelnolin.ranobe.bean.CategoryData
import unnamed.BaseActivity
import unnamed.CategoryRenameListener
import unnamed.ResourceIds
import unnamed.ReadingDatabase

/**
 * The bookmark categories (FavoritesFragment's categories action): add, rename, delete. The
 * bookmarks' tabs follow when the user comes back.
 */
class CategoriesActivity : BaseActivity() {

    /**
     * Empty until reloadCategories first runs in onCreate; it is replaced as a whole on each
     * reload rather than edited in place.
     */
    private var categories: List<CategoryData> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.action_categories)
        // The adapter must be set before reloadCategories runs, because that method casts the
        // ListView's adapter to BaseAdapter to notify it.
        findViewById<ListView>(ResourceIds.listViewCategories).adapter = CategoriesAdapter()
        reloadCategories(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Menu.FIRST is the id onOptionsItemSelected checks to tell this Add item from other items
        // such as the up arrow.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item, the toolbar's up arrow among them, is left to the superclass.
        if (item.itemId != Menu.FIRST) return super.onOptionsItemSelected(item)
        val input = EditText(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.action_categories)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                // Names that are empty or only whitespace are ignored, as on rename.
                if (name.isNotEmpty()) {
                    ReadingDatabase(this).addCategory(name)
                    reloadCategories(this)
                }
            }
            .show()
        return true
    }

    /**
     * Called from a row's edit button; the field starts with the current name, and the listener
     * gets both the field and the category to act on when OK is pressed.
     */
    private fun rename(category: CategoryData) {
        val input = EditText(this)
        input.setText(category.name)
        AlertDialog.Builder(this)
            .setTitle(R.string.action_categories)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, CategoryRenameListener(this, input, category))
            .show()
    }

    /**
     * Deletes without asking; the row leaves the list through the reload that follows.
     */
    private fun delete(category: CategoryData) {
        ReadingDatabase(this).deleteCategory(category.id)
        reloadCategories(this)
    }

    private inner class CategoriesAdapter : BaseAdapter() {
        override fun getCount() = categories.size
        override fun getItem(position: Int) = categories[position]
        /**
         * The category's row id doubles as the list item id.
         */
        override fun getItemId(position: Int) = categories[position].id

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused when the list offers one; its listeners are set again each
            // time, so a reused row acts on the category now at its position.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.listview_categories_row, parent, false)
            val category = categories[position]
            view.findViewById<TextView>(ResourceIds.categoryTextView).text = category.name
            view.findViewById<ImageButton>(ResourceIds.editImageButton).setOnClickListener { rename(category) }
            view.findViewById<ImageButton>(ResourceIds.deleteImageButton).setOnClickListener { delete(category) }
            return view
        }
    }

    companion object {
        /** Reads the categories from the database again and redraws the list. */
        @JvmStatic
        fun reloadCategories(activity: CategoriesActivity) {
            // Each call opens a new ReadingDatabase and takes the full list it returns.
            activity.categories = ReadingDatabase(activity).getCategories()
            (activity.findViewById<ListView>(ResourceIds.listViewCategories).adapter as BaseAdapter).notifyDataSetChanged()
        }
    }
}
