/*
 * Plays the video whose path or URI string arrives in the "video" extra, in the full VideoView. A
 * MediaController provides the playback controls, and playback starts as soon as the activity is
 * created.
 */
package qualevik.egyption.openworld

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

class MediaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        val uri = intent.getStringExtra("video")

        findViewById<VideoView>(R.id.full).setVideoPath(uri)

        val mediaController = MediaController(this)
        findViewById<VideoView>(R.id.full).setMediaController(mediaController)

        findViewById<VideoView>(R.id.full).start()

    }
}
