/*
 * Builds a report of the app's database: it asks sqlite_master for the table names in name order,
 * counts each table's rows, and shows one two-line entry per table in a simple list. The database
 * is opened once and closed in the finally block, even when a query throws.
 */
package net.pelnolin.ranobe

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import unnamed.BaseActivity
import unnamed.ResourceIds
import unnamed.ReadingDatabase

/**
 * The drawer's database item: every table of ranobe.db with its number of rows.
 */
class SQLiteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sqlite)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.nav_database)

        val rows = mutableListOf<String>()
        val database = ReadingDatabase(this).openDatabase()
        try {
            val db = database.db!!
            val tables = mutableListOf<String>()
            // The names are collected first, so this cursor is closed before the count queries
            // run.
            db.rawQuery("select name from sqlite_master where type = 'table' order by name", null).use {
                while (it.moveToNext()) tables.add(it.getString(0))
            }
            for (table in tables) {
                // A table name cannot be a query parameter; the names come from sqlite_master.
                db.rawQuery("select count(*) from \"$table\"", null).use {
                    // count(*) without grouping yields one row, so each listed table gets exactly
                    // one entry.
                    if (it.moveToFirst()) rows.add("$table\n${it.getLong(0)} rows")
                }
            }
        } finally {
            database.close()
        }
        findViewById<ListView>(ResourceIds.listView).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }
}
