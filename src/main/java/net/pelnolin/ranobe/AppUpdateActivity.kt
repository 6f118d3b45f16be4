package net.pelnolin.ranobe

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import unnamed.BaseActivity
import unnamed.ResourceIds

/**
 * Opened by MainActivity when CheckNewAppVersionIntentService finds a newer release: shows its
 * version and changes. Update opens the release's download address; cancel closes the screen.
 */
class AppUpdateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_update)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.app_name)

        val version = intent.getStringExtra("BROADCAST_PARAM_VERSION")
        val url = intent.getStringExtra("BROADCAST_PARAM_URL")
        // Without the extra there is no changes list to show.
        val changelog = intent.getStringArrayExtra("BROADCAST_PARAM_CHANGELOG")

        findViewById<TextView>(ResourceIds.textViewVersionLabel).text = "Version $version"
        // Each change gets its own bulleted line: ["Fix", "New"] gives "• Fix\n• New".
        findViewById<TextView>(ResourceIds.textViewChanges).text = changelog?.joinToString("\n") { "• $it" } ?: ""

        findViewById<Button>(ResourceIds.buttonCancel).setOnClickListener { finish() }
        findViewById<Button>(ResourceIds.buttonUpdate).setOnClickListener {
            if (url != null) {
                try {
                    // With no app to open the address, startActivity throws; the error is logged
                    // and the screen still closes.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (ex: Exception) {
                    Log.e("Rabone", "" + ex.message, ex)
                }
            }
            // Update closes the screen whether or not a viewer opened, and also when no address
            // was passed.
            finish()
        }
    }
}
