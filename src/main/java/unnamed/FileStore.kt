/*
 * Keeps data as uniquely named files in the cache's temp directory: saveText writes chapter text
 * and saveToTempFile serializes an object to a .ser file, each returning the absolute path, which
 * readSerialized reads back and deleteFile removes. Failures are logged and become null, or the
 * caller's fallback when reading.
 */
package unnamed

import android.content.Context
import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.Serializable

class FileStore {
	companion object{
		/**
		 * Writes the text to a uniquely named "chapter*.txt" file under cache/temp and returns its
		 * absolute path, or null if writing fails.
		 */
		fun saveText(context: Context, text: String): String? = try {
			val temp = File(context.cacheDir, "temp")
			temp.mkdirs()
			File.createTempFile("chapter", ".txt", temp).apply { writeText(text) }.absolutePath
		} catch (e: Exception) {
			Log.e("Rabone", e.message.toString(), e)
			null
		}

		/**
		 * A null path does nothing, a missing file is skipped, and delete errors are only logged.
		 */
		fun deleteFile(s: String?){
			if(s != null) {
				val file = File(s)
				try {
					if(file.exists()){
						file.delete()
					}
				} catch (e: Exception) {
					AppUtils.logError(e, "Rabone", e)
				}
			}
		}


		/**
		 * A null context returns null without touching the disk; writes go through a 32 KB buffer.
		 */
		fun saveToTempFile(context: Context?, serializable: Serializable?): String? {
			if(context != null) {
				var objectOutputStream: ObjectOutputStream? = null
				var bufferedOutputStream: OutputStream? = null
				return try {
					val temp = File(context.getCacheDir(), "temp")
					if(!temp.exists()){
						temp.mkdirs()
					}
					val file = File.createTempFile("series", ".ser", temp)
					bufferedOutputStream = BufferedOutputStream(FileOutputStream(file), 32768)
					objectOutputStream = ObjectOutputStream(bufferedOutputStream)
					objectOutputStream.writeObject(serializable)
					file.absolutePath
				} catch (e: Exception) {
					Log.e("Rabone", e.message.toString(), e)
					null
				} finally {
					// Closing the object stream also flushes and closes the buffered stream
					// beneath it; each close is caught on its own so one failure can't skip the
					// other.
					try {
						objectOutputStream?.close()
					} catch (e: Exception){

					}
					try {
						bufferedOutputStream?.close()
					} catch (e: Exception){

					}
				}
			}else{
				return null
			}

		}

		/**
		 * Returns o when context is null or when opening or deserializing s fails; for example, a
		 * deleted file yields o, not null.
		 */
		fun readSerialized(context: Context?, s: String?, o: Any?): Any? {
			if(context != null) {
				var objectInputStream: ObjectInputStream? = null
				var bufferedInputStream: InputStream? = null
				return try {
					bufferedInputStream = BufferedInputStream(FileInputStream(s), 32768)
					objectInputStream = ObjectInputStream(bufferedInputStream)
					objectInputStream.readObject()
				} catch (e: Exception) {
					Log.e("Rabone", e.message.toString(), e)
					o
				} finally {
					try {
						objectInputStream?.close()
					} catch (e: Exception){

					}
					try {
						bufferedInputStream?.close()
					} catch (e: Exception){

					}
				}
			}else{
				return o
			}

		}
	}
}
