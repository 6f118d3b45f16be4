/*
 * Fills the About screen once on creation: a toolbar whose up arrow closes the screen through
 * BaseActivity, the app's name, and the version name of this app's own package.
 */
package net.pelnolin.ranobe

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import unnamed.BaseActivity
import unnamed.ResourceIds

/**
 * The drawer's About screen: the app's name and the installed version.
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.nav_about)
        findViewById<TextView>(ResourceIds.titleTextView).setText(R.string.app_name)
        // Flags 0 asks for no extra package details; only versionName is read.
        val info = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(ResourceIds.textViewVersion).text = "Version ${info.versionName}"
    }
}
