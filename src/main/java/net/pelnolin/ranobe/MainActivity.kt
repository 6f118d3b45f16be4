/*
 * Hosts the navigation drawer and one content frame, and swaps that frame's fragments through
 * replaceFragment; drawer items, launch intent actions and the start-screen setting all lead
 * there, directly or through loader tasks that are given this activity. The stored
 * "current_source" preference is the shared state. onPostCreate seeds it with a default,
 * updateMenuItems enables drawer items from the matching registered site, and search, latest,
 * popular, recent and the series list read it again on every use. Night mode is applied before
 * super.onCreate and checked again when settings returns. onCreate also adds an HTTP disk cache,
 * schedules a daily chapter job, registers an update receiver that onDestroy unregisters, and
 * starts a delayed app-version check.
 */
package net.pelnolin.ranobe

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.transition.TransitionInflater
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import com.opencsv.enums.CSVReaderNullFieldIndicator

import io.leftshift.logcat.LogcatActivity

import java.io.File
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import net.pelnolin.ranobe.service.CheckNewAppVersionIntentService
import net.pelnolin.ranobe.service.CheckNewChaptersJobService

import okhttp3.Cache

import org.apache.commons.lang3.ObjectUtils

import unnamed.AlphabeticalSeriesLoader
import unnamed.AppUtils
import unnamed.BaseActivity
import unnamed.ColorHolder
import unnamed.DrawerToggle
import unnamed.FavoritesFragment
import unnamed.HttpClientHolder
import unnamed.ResourceIds
import unnamed.KeyEventHandler
import unnamed.LatestNovelsLoader
import unnamed.ListFragmentHost
import unnamed.NovelListTask
import unnamed.PopularNovelsLoader
import unnamed.PreferenceHelper
import unnamed.RecentNovelsLoader
import unnamed.SourceSearchResultsFragment
import unnamed.GlobalSearchFragment
import unnamed.SeriesCsvLoader
import unnamed.SiteRegistry
import unnamed.SourceSearchFragment
import unnamed.SourceSelectListener
import unnamed.SerFileFilter
import unnamed.ReadLightNovelSource
import unnamed.setImmersiveMode

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read once in onCreate from "setting_fullscreen". When it is true, onCreate stops the drawer
     * from fitting system windows and onWindowFocusChanged applies immersive mode again.
     */
    var fullscreen = false
    /**
     * The night-mode code last applied: "L" selects light, "N" dark, and any other value follows
     * the system. onActivityResult compares the stored setting with it to decide whether to
     * recreate the activity.
     */
    var nightMode = "D"
    /**
     * Handles the broadcast registered in onCreate and passes the version, URL and optional
     * changelog to AppUpdateActivity under the same extra keys.
     */
    val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A finishing activity ignores the broadcast, so no update screen is launched from a
            // screen that is closing.
            if (isFinishing) return
            if (intent != null && "BROADCAST_ACTION_NEW_APP_UPDATE" == intent.action) {
                val url = intent.getStringExtra("BROADCAST_PARAM_URL")
                val version = intent.getStringExtra("BROADCAST_PARAM_VERSION")
                // The changelog is copied only when the extra exists, so AppUpdateActivity sees
                // the key missing rather than present with a null value.
                var changelog = if (intent.hasExtra("BROADCAST_PARAM_CHANGELOG")) intent.getStringArrayExtra("BROADCAST_PARAM_CHANGELOG") else null
                val newIntent = Intent(this@MainActivity, AppUpdateActivity::class.java)
                newIntent.putExtra("BROADCAST_PARAM_VERSION", version)
                newIntent.putExtra("BROADCAST_PARAM_URL", url)
                if (changelog != null) {
                    newIntent.putExtra("BROADCAST_PARAM_CHANGELOG", changelog)
                }
                // A failed launch is logged and not thrown, because an exception here would escape
                // from the receiver callback.
                try {
                    startActivity(newIntent)
                } catch (ex: Exception) {
                    Log.e("Rabone", "" + ex.message, ex)
                }
            }
        }
    }

    /**
     * Assigned in onCreate. setLoadingState reads it, so a call before onCreate would throw
     * UninitializedPropertyAccessException; onPostCreate calls setLoadingState only after onCreate
     * has run.
     */
    lateinit var actionBarDrawerToggle: DrawerToggle

    /**
     * Creates clazz through its no-argument constructor and replaces whatever is in content_frame.
     * Map entries become fragment arguments only for String, Int, ArrayList and Parcelable values,
     * and every other type is skipped. An empty or null map leaves the fragment without arguments.
     */
    fun replaceFragment(clazz: Class<out Fragment>, element: View? = null, params: Map<String, Any?>? = null) {
        try {
            val fragment = clazz.newInstance()
            if (params != null && !params.isEmpty()) {
                val bundle = Bundle()
                params.forEach {
                    val key = it.key
                    when (val value = it.value) {
                        is String -> bundle.putString(key, value)
                        is Int -> bundle.putInt(key, value)
                        is ArrayList<*> -> bundle.putParcelableArrayList(key, value as ArrayList<out Parcelable>)
                        is Parcelable -> bundle.putParcelable(key, value)
                    }
                }
                fragment.arguments = bundle
            }
            // The transaction is skipped while the activity is finishing; the fragment built above
            // is then dropped.
            if (!isFinishing) {
                val manager = supportFragmentManager
                val fragments = manager.fragments
                var oldFragment: Fragment? = null
                // Walks from the end of the fragment list and stops at the first non-null entry,
                // which is the most recently added fragment.
                for (index in fragments.size - 1 downTo 0) {
                    if (fragments[index] != null) {
                        oldFragment = fragments[index]
                    }
                    if (oldFragment != null) {
                        break
                    }
                }
                // When the newest fragment has the requested class, the back stack is popped
                // first, so opening the same screen again does not stack a second copy.
                // Short-circuiting means a pop is tried only when the classes match, and the flag
                // is true only if an entry was actually removed.
                val isBackTransaction = (oldFragment != null && oldFragment.javaClass == clazz
                        && manager.popBackStackImmediate())

                val transaction = manager.beginTransaction()
                transaction.replace(R.id.content_frame, fragment, clazz.name)
                // The back-stack entry is named after the outgoing fragment's class. Nothing is
                // pushed while the frame is empty, so the first screen has no entry to go back to.
                if (manager.findFragmentById(R.id.content_frame) != null) {
                    transaction.addToBackStack(manager.findFragmentById(R.id.content_frame)?.javaClass?.name)
                }
                when {
                    // On API 21 and above, a shared-element image transition with a fade-in is set
                    // up only when the view has a transition name, an older fragment exists and no
                    // pop happened; otherwise no animation is set. Below API 21, the open
                    // animation is used unless a pop happened.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                        val transitionName = element?.transitionName
                        if (element != null && transitionName != null && oldFragment != null && !isBackTransaction) {
                            oldFragment.sharedElementReturnTransition = TransitionInflater
                                    .from(this).inflateTransition(R.transition.fragment_image_transition)
                            oldFragment.exitTransition = TransitionInflater
                                    .from(this).inflateTransition(android.R.transition.no_transition)
                            fragment.sharedElementEnterTransition = TransitionInflater
                                    .from(this).inflateTransition(R.transition.fragment_image_transition)
                            fragment.enterTransition = TransitionInflater
                                    .from(this).inflateTransition(android.R.transition.fade)
                            transaction.addSharedElement(element, transitionName)
                        }
                    }
                    !isBackTransaction -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                }
                // Allowing state loss lets the swap go through after state was saved, for example
                // when a loader finishes in the background, at the cost of the change possibly
                // missing from restored state.
                transaction.commitAllowingStateLoss()
            }
        } catch (ex: InstantiationException) {
            Log.e("Rabone", ex.message + "", ex)
        } catch (ex: IllegalAccessException) {
            Log.e("Rabone", ex.message + "", ex)
        } catch (ex: IllegalStateException) {
            Log.e("Rabone", ex.message + "", ex)
        } catch (ex: java.lang.Exception) {
            AppUtils.logError(ex, "Rabone", ex)
        }
    }

    /**
     * Loading brings the progress bar to the front, locks the drawer closed and hides the drawer
     * indicator, so no navigation item can start another load. Passing false undoes all three.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            val progressBar = findViewById<MaterialProgressBar>(ResourceIds.progressbarLoading)
            progressBar.bringToFront()
            findViewById<MaterialProgressBar>(ResourceIds.progressbarLoading).visibility = ProgressBar.VISIBLE
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            actionBarDrawerToggle.isDrawerIndicatorEnabled = false
        } else {
            findViewById<MaterialProgressBar>(ResourceIds.progressbarLoading).visibility = ProgressBar.GONE
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            actionBarDrawerToggle.isDrawerIndicatorEnabled = true
        }
    }

    /**
     * Does nothing for a null id or an id the registry cannot resolve. Otherwise it retitles the
     * source menu group with the site's display name and starts SeriesCsvLoader with the id.
     */
    fun loadCurrentSource() {
        val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
        if (id != null) {
            SiteRegistry.getOrCreate(id)?.let {
                findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_source_items).title = it.displayName()
                SeriesCsvLoader(this).execute(id)
            }
        }
    }

    /**
     * Releasing the menu key toggles the drawer only while it is unlocked, so it has no effect
     * during loading. The event then goes on; a KeyEventHandler fragment in content_frame sees it
     * first, and default dispatch runs only when that fragment returns false.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            val keyCode = event.keyCode
            val action = event.action
            if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
                val lockMode = findViewById<DrawerLayout>(ResourceIds.drawerLayout).getDrawerLockMode(Gravity.START)
                if (lockMode == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    if (findViewById<DrawerLayout>(ResourceIds.drawerLayout).isDrawerOpen(Gravity.START)) {
                        findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawer(Gravity.START)
                    } else {
                        findViewById<DrawerLayout>(ResourceIds.drawerLayout).openDrawer(Gravity.START)
                    }
                }
            }
            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragment is KeyEventHandler) {
                return fragment.handleKeyEvent(event) || super.dispatchKeyEvent(event)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isEnabled = enabled
    }

    fun openBookmarks() {
        replaceFragment(FavoritesFragment::class.java)
    }

    /**
     * A RESULT_OK carrying request_activity_restart set to true restarts the activity by
     * relaunching its own intent marked with activity_restarted_param, and returns before the
     * night-mode check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("request_activity_restart") &&
                    data.getBooleanExtra("request_activity_restart", false)) {
                val intent = intent
                if (intent != null) {
                    intent.putExtra("activity_restarted_param", true)
                    finish()
                    startActivity(intent)
                    return
                }
            }
        }
        // Example: nightMode is "D" and settings now store "N", so MODE_NIGHT_YES is applied and
        // recreate rebuilds the UI; an unchanged value skips recreation.
        val defaultNightMode = PreferenceHelper
                .getDefaultSharedPreferences(this)
                .getString("setting_night_mode3", "D")
        if(defaultNightMode != nightMode) {
            // The not-null assertion relies on "D" being passed as the default to getString.
            nightMode = defaultNightMode!!
            when (nightMode) {
                "L" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                "N" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            recreate()
        }
    }

    /**
     * An open drawer is closed first and nothing else happens. Otherwise a ListFragmentHost
     * fragment gets handleBack, and then the default back handling runs.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(ResourceIds.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            var isEmpty = true
            val fragmentTemp = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragmentTemp is ListFragmentHost) {
                fragmentTemp.handleBack()
            }
            // The back-stack size is captured before super.onBackPressed. Example: with one entry,
            // isEmpty is false and the pop keeps the temp files; with none, the default handling
            // leaves the root screen and the temp cache is emptied.
            if(supportFragmentManager.backStack?.size ?: 0 > 0) {
                isEmpty = false
            }
            super.onBackPressed()
            if (isEmpty) {
                try {
                    val cacheDir = File(cacheDir, "temp")
                    if (cacheDir.exists()) {
                        // listFiles returns null when the path is not a readable directory, so the
                        // safe call turns that case into no deletions; other failures are logged.
                        val cacheFiles = cacheDir.listFiles()
                        cacheFiles?.forEach { it?.delete() }
                    }
                } catch (ex: java.lang.Exception) {
                    AppUtils.logError(ex, "Rabone", ex)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night mode is set before super.onCreate, so the theme used by this instance already
        // reflects it.
        nightMode = PreferenceHelper
                .getDefaultSharedPreferences(this)
                .getString("setting_night_mode3", "D")!!
        when (nightMode) {
            "L" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "N" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        super.onCreate(savedInstanceState)
        // Rebuilds the shared HTTP client with a 10 MiB disk cache (10 × 1024 × 1024 = 10,485,760
        // bytes) in network_cache. This replaces the holder's client on every onCreate.
        HttpClientHolder.client = HttpClientHolder.client.newBuilder().cache(Cache(File(cacheDir, "network_cache"), 10L * 1024 * 1024)).build()
        // Window features must be requested before setContentView, which follows; requesting them
        // later throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        }
        setContentView(R.layout.activity_main)
        fullscreen = PreferenceHelper.getDefaultSharedPreferences(this).getBoolean("setting_fullscreen", false)
        // In fullscreen, the drawer and navigation view stop fitting system windows so content can
        // draw under the system bars.
        if (fullscreen) {
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).fitsSystemWindows = false
            findViewById<NavigationView>(ResourceIds.nav_view).fitsSystemWindows = false
            setImmersiveMode(this, null)
        }
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        // The toggle's position is set to 1 when the drawer is already open and to 0 when it is
        // closed, and the indicator gets the matching state description, so the icon is correct
        // before any drawer event arrives.
        actionBarDrawerToggle = DrawerToggle(this, findViewById(ResourceIds.drawerLayout), findViewById(ResourceIds.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(ResourceIds.drawerLayout).addDrawerListener(actionBarDrawerToggle)
        if (actionBarDrawerToggle.drawerLayout.isDrawerOpen(Gravity.START)) {
            actionBarDrawerToggle.position = 1f
        } else {
            actionBarDrawerToggle.position = 0f
        }
        if (actionBarDrawerToggle.indicatorEnabled) {
            actionBarDrawerToggle.updateIndicator(actionBarDrawerToggle.arrowDrawable, if (actionBarDrawerToggle.drawerLayout.isDrawerOpen(Gravity.START)) actionBarDrawerToggle.openStateDescription else actionBarDrawerToggle.closedStateDescription)
        }
        findViewById<NavigationView>(ResourceIds.nav_view).setNavigationItemSelectedListener(this)
        val menu = findViewById<NavigationView>(ResourceIds.nav_view)
        val header = menu.getHeaderView(0)
        if (header != null) {
            val versionTextView = header.findViewById<TextView>(ResourceIds.textViewVersion)
            if (versionTextView != null) {
                versionTextView.text = "3.1.2"
            }
        }
        // Job id 12345 with a period of 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. Scheduling
        // again under the same id replaces the earlier job instead of adding another, and failures
        // are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val component = ComponentName(this, CheckNewChaptersJobService::class.java)
                val builder = JobInfo.Builder(12345, component)
                builder.setPeriodic(24 * 60 * 60 * 1000)
                val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                scheduler.schedule(builder.build())
            } catch (ex: java.lang.Exception) {
                AppUtils.logError(ex, "Rabone", ex)
            }
        }
        // Runtime permission requests exist only from API 23; older versions grant the permission
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 0)
            }
        }
        val filter = IntentFilter()
        filter.addAction("BROADCAST_ACTION_NEW_APP_UPDATE")
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // The version check runs only when the setting is on (default true) and storage permission
        // is already granted, or the API is below 23. It starts 10,000 ms later and is skipped if
        // the activity is finishing by then. Just after the request above the grant is still
        // pending, so on that launch the check is skipped.
        if (PreferenceHelper.getDefaultSharedPreferences(this).getBoolean("setting_check_new_version", true)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (!isFinishing) {
                            val intent = Intent(this@MainActivity, CheckNewAppVersionIntentService::class.java)
                            try {
                                startService(intent)
                            } catch (ex: Exception) {
                                AppUtils.logError(ex, "Rabone", ex)
                            }
                        }
                    }
                }, 10000)
            }
        }
    }

    override fun onDestroy() {
        // Registered in onCreate: a destroyed or recreated activity stops receiving updates.
        unregisterReceiver(updateReceiver)
        super.onDestroy()
    }

    /**
     * Every branch, including unknown ids, ends by closing the drawer and returning true, so the
     * selection always counts as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Search opens only when a current source id is stored, and passes the id to the
            // fragment as source_param.
            R.id.nav_search -> {
                val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
                if(id != null) {
                    replaceFragment(SourceSearchFragment::class.java, null, Collections.singletonMap("source_param", id))
                }
            }
            R.id.nav_global_search -> {
                replaceFragment(GlobalSearchFragment::class.java)
            }
            R.id.nav_exit -> finish()
            // Started for a result so that onActivityResult can apply a restart request or a
            // changed night mode.
            R.id.nav_settings -> startActivityForResult(Intent(this, SettingsActivity::class.java), 0)
            R.id.nav_library_series -> openLocalLibrary()
            R.id.nav_library_bookmarks -> openBookmarks()
            R.id.nav_series -> loadCurrentSource()
            R.id.nav_reddit -> {
                var sendIntent = Intent(Intent.ACTION_VIEW)
                sendIntent.data = Uri.parse("https://www.reddit.com/r/ExampleReaderApp/")
                try {
                    startActivity(sendIntent)
                } catch (ex: java.lang.Exception) {
                    AppUtils.logError(ex, "Rabone", ex)
                }
            }
            // Launched only when resolveActivity finds a handler, so a missing browser never
            // reaches startActivity.
            R.id.nav_donate -> {
                var sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.patreon.com/join/example_creator"))
                if (sendIntent.resolveActivity(packageManager) != null) {
                    startActivity(sendIntent)
                }
            }
            // Latest, popular and recent each start their loader only when the stored id resolves
            // to a registered site.
            R.id.nav_latest -> {
                val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
                if(id != null && SiteRegistry.getOrCreate(id) != null) {
                    LatestNovelsLoader(this).execute(id)
                }
            }
            R.id.nav_popular -> {
                val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
                if(id != null && SiteRegistry.getOrCreate(id) != null) {
                    PopularNovelsLoader(this).execute(id)
                }
            }
            R.id.nav_recent -> {
                val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
                if(id != null && SiteRegistry.getOrCreate(id) != null) {
                    RecentNovelsLoader(this).execute(id)
                }
            }
            R.id.nav_about -> startActivity(Intent(this, AboutActivity::class.java))
            // Builds a map from label to source id out of "_lists_counts.csv" in the bundled
            // ranobe.zip. Each row is split on ';' with the id first and a count second. Example:
            // a row "x;42" for a site whose locale language is "en" gives the display name, a
            // newline, then "(EN) 42" at 0.67 size.
            R.id.nav_sources -> {
                val sources = LinkedHashMap<CharSequence, String>()
                try {
                    ZipInputStream(assets.open("ranobe.zip")).use { zipStream ->
                        var zipEntry: ZipEntry? = zipStream.nextEntry
                        // Entries are skipped until the CSV is found. If the archive has no such
                        // entry, zipEntry ends as null and the map stays empty.
                        while (zipEntry != null && zipEntry.name != "_lists_counts.csv") {
                            zipEntry = zipStream.nextEntry
                        }
                        zipEntry?.let {
                            // After nextEntry, reading the zip stream returns only that entry's
                            // bytes, so the CSV reader sees the one file.
                            val readerBuilder = CSVReaderBuilder(InputStreamReader(zipStream, "UTF8"))
                            val parserBuilder = CSVParserBuilder()
                            parserBuilder.withFieldAsNull(CSVReaderNullFieldIndicator.NEITHER)
                            parserBuilder.withErrorLocale(ObjectUtils.defaultIfNull(Locale.getDefault(), Locale.getDefault()))
                            parserBuilder.withSeparator(';')
                            readerBuilder.withCSVParser(parserBuilder.build())
                            readerBuilder.build().use{ csvReader ->
                                var fields: Array<String>? = csvReader.readNext()
                                while (fields != null) {
                                    val id = fields[0]
                                    val count = fields[1]
                                    // Ids the registry cannot resolve are left out of the dialog.
                                    SiteRegistry.getOrCreate(id)?.let { site ->
                                        val sb = SpannableStringBuilder(site.displayName())
                                        sb.append("\n")
                                        val start = sb.length
                                        sb.append('(').append(site.locale().language.uppercase()).append(") ").append(count)
                                        sb.setSpan(RelativeSizeSpan(0.67f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        // A LinkedHashMap keeps the rows in CSV order, so a dialog
                                        // item's position matches its index in sources.values.
                                        sources[sb] = id
                                    }
                                    fields = csvReader.readNext()
                                }
                            }
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    AppUtils.logError(ex, "Rabone", ex)
                }
                // selectedIndex is shared with SourceSelectListener. It starts at -1, which leaves
                // no item checked, and becomes the position of the stored id among the map values.
                // The dialog appears only when a current source is stored.
                val selection = ColorHolder()
                selection.selectedIndex = -1
                PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)?.let {
                    sources.values.forEachIndexed { index, source ->
                        if (it == source) {
                            selection.selectedIndex = index
                        }
                    }
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle(R.string.nav_sources)
                    dialog.setSingleChoiceItems(sources.keys.toTypedArray(), selection.selectedIndex, SourceSelectListener(this, sources, selection))
                    dialog.show()
                }
            }
            R.id.nav_debug -> {
                // Lists the temp cache files accepted by SerFileFilter. A missing directory or any
                // failure gives an empty array, and a null from listFiles fails the assertion and
                // is caught here.
                val tempFiles = try {
                    val cacheDir = File(cacheDir, "temp")
                    if (cacheDir.exists()) {
                        cacheDir.listFiles(SerFileFilter())!!
                    } else {
                        emptyArray<File>()
                    }
                } catch (ex: java.lang.Exception) {
                    AppUtils.logError(ex, "Rabone", ex)
                    emptyArray<File>()
                }
                if(tempFiles.isNotEmpty()) {
                    val sb = SpannableStringBuilder()
                    // Each entry is the file name, then its length in bytes, colored and shrunk to
                    // 0.7 size, then a blank line. No dialog appears when there are no files.
                    tempFiles.forEach {
                        sb.append(it.name).append("\n")
                        val startIndex = sb.length
                        sb.append(it.length().toString())
                        val endIndex = sb.length
                        sb.setSpan(ForegroundColorSpan(0xFF666666.toInt()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(RelativeSizeSpan(0.7f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.append("\n\n")
                    }
                    AlertDialog.Builder(this)
                        .setTitle("DEBUG")
                        .setMessage(sb)
                        .show()
                }
            }
            R.id.nav_logcat -> startActivity(Intent(this, LogcatActivity::class.java))
            R.id.nav_import -> {
                NovelListTask(this).execute()
            }
            R.id.nav_database -> startActivity(Intent(this, SQLiteActivity::class.java))
        }
        findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * setLoadingState(false) resets the drawer once onCreate has built the toggle. A missing
     * source id is replaced by the default with commit, which writes synchronously, so
     * updateMenuItems and the loaders below see it at once.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setLoadingState(false)
        val defaultSource: String = ReadLightNovelSource.getDefaultSource()
        val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
        if (id == null) {
            PreferenceHelper
                    .getDefaultSharedPreferences(this)
                    .edit()
                    .putString("current_source", defaultSource)
                    .commit()
        }
        updateMenuItems()
        // The first screen is chosen only on a fresh start. The FAVORITES action opens bookmarks
        // and LOCAL opens the library; otherwise setting_start_screen "F" opens bookmarks, "L" the
        // library, and any other value the current source's series list.
        if (savedInstanceState == null) {
            if ("net.pelnolin.ranobe.intent.FAVORITES" == intent?.action) {
                openBookmarks()
            } else {
                if ("net.pelnolin.ranobe.intent.LOCAL" == intent?.action) {
                    openLocalLibrary()
                } else {
                    when (PreferenceHelper.getDefaultSharedPreferences(this).getString("setting_start_screen", "S")) {
                        "F" -> {
                            openBookmarks()
                            return
                        }
                        "L" -> {
                            openLocalLibrary()
                            return
                        }
                        else -> loadCurrentSource()
                    }
                }
            }
        }
    }

    /**
     * Writes the saved bundle to a Parcel to measure its size. Above 448 × 1024 = 458,752 bytes
     * the whole bundle is cleared, so no saved state is kept. The measured size is logged on every
     * call.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val parcel = Parcel.obtain()
        parcel.writeBundle(outState)
        val size = parcel.dataSize()
        parcel.recycle()
        val maxSize = 448 * 1024
        if (size > maxSize) {
            outState.clear()
        }
        Log.e("SIZE", size.toString())
    }

    /**
     * In fullscreen, immersive mode is applied again with the new focus flag each time focus
     * changes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (fullscreen) {
            setImmersiveMode(this, hasFocus)
        }
    }

    fun openLocalLibrary() {
        AlphabeticalSeriesLoader(this).execute()
    }

    /**
     * Only a site the registry resolves changes the drawer. Latest, popular and recent are enabled
     * only when the site supplies the matching URL, and search only when it has a search layout
     * id. For a null or unknown id these items keep their previous state.
     */
    fun updateMenuItems() {
        val id = PreferenceHelper.getDefaultSharedPreferences(this).getString("current_source", null)
        if(id != null) {
            SiteRegistry.getOrCreate(id)?.let {
                findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_source_items).title = it.displayName()
                findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_latest).isEnabled = it.latestUrl() != null
                findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_popular).isEnabled = it.popularUrl() != null
                findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_recent).isEnabled = it.recentUrl() != null
                findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_search).isEnabled = it.searchLayoutId() != null
            }
        }
        findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_import).isVisible = "full".equals("noads", ignoreCase = true)
        findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_database).isVisible = "full".equals("noads", ignoreCase = true)
        findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_debug).isVisible = false
        findViewById<NavigationView>(ResourceIds.nav_view).menu.findItem(R.id.nav_logcat).isVisible = "full".equals("noads", ignoreCase = true)
    }
}
