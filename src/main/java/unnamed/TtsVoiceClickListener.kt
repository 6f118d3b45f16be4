/*
 * Stores the voice picked in a dialog list under setting_tts_voice_ plus voiceName, writing
 * synchronously through commit. It then shows that voice as the summary of the preference named by
 * preferenceKey and closes the dialog.
 */
package unnamed

import android.content.DialogInterface
import net.pelnolin.ranobe.SettingsActivity

class TtsVoiceClickListener(
    private val activity: SettingsActivity.SettingsFragment,
    private val voiceName: String,
    private val voices: List<String>,
    private val preferenceKey: String
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        PreferenceHelper.getDefaultSharedPreferences(activity.activity)
                .edit()
                .putString("setting_tts_voice_$voiceName", voices[i])
                .commit()

        activity.findPreference(preferenceKey)?.setSummary(voices[i])
        di.dismiss()
    }
}
