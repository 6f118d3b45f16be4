/*
 * Opens the app's SQLite database at schema version 6 and turns on foreign keys for each writable
 * handle it returns. Both creation and upgrade run ReadingDatabase.CREATE_STATEMENTS one at a
 * time, each in its own try block, so a failing statement is logged and the rest still run. After
 * that, upgrade adds columns version by version.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class RanobeDbHelper(context: Context) : SQLiteOpenHelper(context, "ranobe.db", null, 6) {

    override fun getWritableDatabase(): SQLiteDatabase? {
        val sqLiteDatabase = super.getWritableDatabase()
        if (sqLiteDatabase != null && !sqLiteDatabase.isReadOnly) {
            // SQLite keeps foreign key checks off per connection by default, so this runs on each
            // call rather than once at creation.
            sqLiteDatabase.execSQL("PRAGMA foreign_keys = ON;")
        }
        return sqLiteDatabase
    }

    override fun onCreate(db: SQLiteDatabase?) {
        ReadingDatabase.CREATE_STATEMENTS
                .forEach { st ->
                    try {
                        db?.execSQL(st)
                    } catch (e: Exception) {
                        AppUtils.logError(e, "Rabone", e)
                    }
                }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        ReadingDatabase.CREATE_STATEMENTS
                .forEach { st ->
                    try {
                        db?.execSQL(st)
                    } catch (e: Exception) {
                        AppUtils.logError(e, "Rabone", e)
                    }
                }
        // A step runs when the old version is below its number and the new one reaches it. So
        // upgrading from 1 to 6 runs all three blocks, and from 3 to 6 runs only the last;
        // versions 4 and 5 add no columns here.
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db?.execSQL("alter table R_SERIES_CHAPTER add column chapter_position integer not null default 0")
            } catch (e: Exception) {
                AppUtils.logError(e, "Rabone", e)
            }
            try {
                db?.execSQL("alter table R_HISTORY add column chapter_position integer not null default 0")
            } catch (e: Exception) {
                AppUtils.logError(e, "Rabone", e)
            }
        }
        if (oldVersion < 3 && newVersion >= 3) {
            try {
                db?.execSQL("alter table R_BOOKMARK add column last_chapter_id text null")
            } catch (e: Exception) {
                AppUtils.logError(e, "Rabone", e)
            }
        }
        if (oldVersion < 6 && newVersion >= 6) {
            try {
                db?.execSQL("alter table R_SERIES_CHAPTER add column chapter_downloaded_date integer not null default 0")
            } catch (e: Exception) {
                AppUtils.logError(e, "Rabone", e)
            }
        }
    }
}
