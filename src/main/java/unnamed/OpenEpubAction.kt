/*
 * Opens an EPUB file in another app. It builds a VIEW intent whose content URI comes from
 * FileProvider under the app's authority, and grants read permission so the receiving app can open
 * that URI. The intent is wrapped in a chooser titled with the app name. If no activity can handle
 * it, the error is only logged.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

class OpenEpubAction(private val filePath: String, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(FileProvider.getUriForFile(activity, "net.pelnolin.ranobe.provider", File(filePath)), "application/epub+zip")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.run {
            val chooser = Intent.createChooser(this, activity.getString(R.string.app_name))
            try {
                activity.startActivity(chooser)
            } catch (e: ActivityNotFoundException) {
                Log.e("Rabone", e.message.toString(), e)
            }
        }
    }
}
