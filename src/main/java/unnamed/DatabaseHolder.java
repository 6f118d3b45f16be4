/*
 * Lazily builds one ReadingDatabase on the first request and returns that same instance to every
 * later caller, whatever context they pass.
 */
package unnamed;

import android.content.Context;

public class DatabaseHolder {
    public static DatabaseHolder instance = new DatabaseHolder();
    public ReadingDatabase database = null;

    public static ReadingDatabase getDatabase(Context context) {
        DatabaseHolder holder = instance;
        ReadingDatabase database;
        // The null check and the creation share one lock, so racing first calls build only one
        // database.
        synchronized (holder) {
            if (holder.database == null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = context;
                }
                holder.database = new ReadingDatabase(applicationContext);
            }
            database = holder.database;
        }
        return database;
    }
}
