/*
 * Shows the app's version name and an animated GIF, then opens MainActivity after App.SPLASH_TIME.
 * A Runnable posted on a main-thread Handler drives the switch, and onDestroy clears that Handler.
 * So a splash that is gone before the delay ends never starts MainActivity.
 */
package ir.brivitor

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget

class ActivitySplash : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            val textView = findViewById<TextView>(R.id.appVersion)
            // The label gets a leading space, so versionName "1.2" shows as " Version: 1.2".
            textView.text = " Version: $version"
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, the label keeps whatever text the layout gives it.
            e.printStackTrace()
        }
        Glide
            .with(this).asGif().load(R.drawable.load)
            .into(object : ImageViewTarget<GifDrawable>(findViewById(R.id.imgLogo)) {
                override fun setResource(resource: GifDrawable?) {
                    // Glide hands each decoded GIF here, and it is set straight on the logo view.
                    findViewById<ImageView>(R.id.imgLogo).setImageDrawable(resource)
                }
            })
        // MainActivity opens SPLASH_TIME ms (3000) after onCreate unless destroyed.
        // finish() then removes the splash so Back does not return to it.
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@ActivitySplash, MainActivity::class.java))
                finish()
            }
        }, App.SPLASH_TIME)
    }

    override fun onDestroy() {
        // A null token removes every pending Runnable and message on this Handler, including the
        // delayed launch.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
