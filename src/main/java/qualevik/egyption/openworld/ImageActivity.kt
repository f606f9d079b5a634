package qualevik.egyption.openworld

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

class ImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        // The "image" extra is the picture's URL, shown full screen.
        Glide.with(this).load(intent.getStringExtra("image")).into(findViewById<ImageView>(R.id.image_full))
    }
}
