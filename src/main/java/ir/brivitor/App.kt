/*
 * Sets up process-wide state at startup. It installs MultiDex, loads vazir.ttf from assets, and
 * publishes the app context and that typeface through the companion object. It then points the
 * MONOSPACE typeface at the loaded font.
 */
package ir.brivitor

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import androidx.multidex.MultiDex

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs in attachBaseContext, so secondary dex files load before onCreate or any other
        // app code.
        MultiDex.install(this)
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onCreate() {
        super.onCreate()

        context = applicationContext
        typeFaceRegular = Typeface.createFromAsset(assets, "vazir.ttf")
        // replaceFont reads typeFaceRegular, so it must be called only after that field is
        // assigned.
        replaceFont()
    }

    // Swaps the system MONOSPACE typeface for the app font via reflection
    @SuppressLint("PrivateApi")
    private fun replaceFont() {
        val defaultFontField = Typeface::class.java.getDeclaredField("MONOSPACE")
        defaultFontField.isAccessible = true
        // A null receiver writes the static field on Typeface itself.
        defaultFontField[null] = typeFaceRegular
    }

    companion object {
        const val EXIT_INTERVAL = 1500L
        const val SPLASH_TIME = 3000L
        var MAIN_ADDRESS = "https://shop.example/"
        lateinit var context: Context
        lateinit var typeFaceRegular: Typeface
    }
}
