/*
 * Checks a remote JSON release file for an app version newer than the installed one and, when
 * there is one, broadcasts its download path, version name and changelog. onHandleIntent runs on
 * the IntentService worker thread, calls checkVersion, and reads its result as a positional array
 * of path, name and changelog. Besides returning that array, checkVersion reports its outcome as
 * UpToDateException or, for any other Exception, as CheckFailedException, and onHandleIntent logs
 * either one without broadcasting.
 */
package net.pelnolin.ranobe.service

import android.app.IntentService
import android.content.Intent
import android.util.Log
import org.json.JSONObject
import org.jsoup.Jsoup

class CheckNewAppVersionIntentService : IntentService("CheckNewAppVersionIntentService") {
    override fun onHandleIntent(intent: Intent?) {

        try {
            val versionInfo = checkVersion()

            // Positions 0, 1 and 2 hold path, name and changelog, as built in checkVersion; a file
            // without a path leaves url null, and then nothing is broadcast.
            val url = versionInfo[0] as String?
            val version = versionInfo[1] as String?
            val changelog = versionInfo[2] as Array<String>?
            if (url == null || changelog == null) return

            // Announce the available update
            val localIntent = Intent()
            localIntent.action = "BROADCAST_ACTION_NEW_APP_UPDATE"
            localIntent.putExtra("BROADCAST_PARAM_URL", url)
            localIntent.putExtra("BROADCAST_PARAM_VERSION", version)
            localIntent.putExtra("BROADCAST_PARAM_CHANGELOG", changelog)
            baseContext.sendBroadcast(localIntent)
        } catch (e: CheckFailedException) {
            Log.e("Rabone", e.message+"", e)
        } catch (e: UpToDateException) {
            Log.e("Rabone", e.message+"", e)
        } catch (e: Exception) {
            Log.e("Rabone", e.message+"", e)
        }

    }

    fun checkVersion():Array<*> {
        try {
            val packageManager = this.packageManager

            val versionCode = packageManager.getPackageInfo(this.packageName, 0).versionCode

            val url = "https://downloads.example/releases/net.pelnolin.ranobe.json"
            Log.e("url", url)
            val cn = Jsoup.connect(url)
            // HTTP error statuses are not thrown here; their body then fails JSON parsing and
            // surfaces as CheckFailedException. The release file is JSON, which jsoup takes only
            // when told to.
            cn.request().ignoreHttpErrors(true).ignoreContentType(true)
            val response = cn.execute()
            val json = JSONObject(response.body())
            // A file with no version field gives -1, which is never greater than an installed
            // version code of 0 or more, so that case ends as UpToDateException.
            val version = json.optInt("version", -1)
            val path = json.optString("path", null)
            val fileVersion = json.optString("name", null)
            val changes = ArrayList<String>()

            val jsonArray = json.optJSONArray("changelog")
            if (jsonArray != null) {
                val jsonArrayLength = jsonArray.length()
                for (i in 0 until jsonArrayLength) {
                    val change = jsonArray.optString(i, "")
                    changes.add(change)
                }
            }

            try {
                // Only a strictly larger number counts: installed 41 and file 42 return the array,
                // while 42 and 42 fall through to UpToDateException.
                if (version > versionCode) {
                    return arrayOf<Any>(path, fileVersion, changes.toTypedArray<String>())
                }
            } catch (e: NumberFormatException) {
                throw RuntimeException("Invalid argument", e)
            }

            throw UpToDateException()
        } catch(e: UpToDateException) {
            throw e
        } catch(e: Exception) {
            throw CheckFailedException(e)
        }
    }

    class CheckFailedException(cause: Throwable) : Exception("Could not check new version", cause)
    class UpToDateException() : Exception("Version up-to-date")
}
