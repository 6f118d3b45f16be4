package net.pelnolin.ranobe

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.squareup.picasso.Picasso
import unnamed.ResourceIds

/**
 * Shows a series cover on its own (extras "imageUrl" and "transitionName", the shared element's
 * name, from the series screen). A tap closes it.
 */
class PopupImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popup_image)
        val imageView = findViewById<ImageView>(ResourceIds.imageViewPopup)
        // Must match the name the series screen gave its image, or the shared-element transition
        // has no view to pair with.
        ViewCompat.setTransitionName(imageView, intent.getStringExtra("transitionName"))
        intent.getStringExtra("imageUrl")?.let {
            // Without "imageUrl" nothing loads; a failed load shows the broken-image icon.
            Picasso.get().load(it).error(R.drawable.ic_broken_image_24dp).into(imageView)
        }
        imageView.setOnClickListener { supportFinishAfterTransition() }
    }
}
