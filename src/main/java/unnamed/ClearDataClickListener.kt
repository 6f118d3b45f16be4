/*
 * Carries out the clearing steps picked in a dialog: index 0 of clearOptions wipes the default
 * shared preferences, index 1 empties network_cache under the cache directory, and index 2 clears
 * the ReadingDatabase. Clearing preferences or the database finishes the activity with a result
 * that asks for a restart. Clearing only the cache refreshes the settings summary instead.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import net.pelnolin.ranobe.SettingsActivity

class ClearDataClickListener(
	private val clearOptions: BooleanArray,
	private val context: FragmentActivity,
	private val settingsFragment: SettingsActivity.SettingsFragment
) : DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface, which: Int) {

		if (clearOptions[0]) {
			PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.clear()
				.commit()
		}

		if (clearOptions[1]) {
			val cacheDir = context.cacheDir

			val networkCacheDir = cacheDir.resolve("network_cache")
			if (networkCacheDir.exists() && networkCacheDir.isDirectory) {

				// walkBottomUp deletes files before their parent directories, so network_cache
				// itself is removed once it is empty, and failed deletes are ignored.
				networkCacheDir
					.walkBottomUp()
					.forEach {
						it.delete()
					}
			}
		}

		if (clearOptions[2]) {
			try {
				// A database failure is only logged, and the restart below still happens.
				ReadingDatabase(context).clearAll()
			} catch (e: Exception) {
				AppUtils.logError(
					e,
					"Rabone",
					e
				)
			}
		}

		if (clearOptions[0] || clearOptions[2]) {
			// Restart app
			val returnIntent = Intent()
			returnIntent.putExtra("request_activity_restart", true)
			context.setResult(Activity.RESULT_OK, returnIntent)
			context.finish()

		} else if (clearOptions[1]) {

			settingsFragment.updateResetSummary()
		}
	}

}
