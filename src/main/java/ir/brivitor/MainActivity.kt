/*
 * Shows a WebView that loads App.MAIN_ADDRESS, and puts one status fragment at a time into the
 * container. A no-internet screen appears when there is no connected network, a loading dialog
 * while the page loads, and an error screen when the main frame fails. The fragments call back
 * through onTry, which reruns load, or onCancel, which page finish also calls to drop only the
 * loading dialog. Back presses walk WebView history first, then need a second press within
 * App.EXIT_INTERVAL to finish.
 */
package ir.brivitor

import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class MainActivity : AppCompatActivity(), DialogLoading.Interaction, FragmentError.Interaction,
    FragmentNoInternet.Interaction {

    private lateinit var webView: WebView
    /**
     * Set by the first back press that finds no history, and cleared on the main looper after
     * App.EXIT_INTERVAL.
     */
    private var exitPressed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Going through onCancel removes only a DialogLoading, so an error fragment shown
                // during the same load stays visible.
                onCancel()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Subresource failures are ignored, and a null request counts as not main frame.
                if (request?.isForMainFrame == true) {
                    showFragment(FragmentError.newInstance(this@MainActivity))
                }
            }
        }
        load()
    }

    private fun load() {
        // The `!= true` check treats a null network info and a disconnected one alike as offline.
        if (getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected != true) {
            showFragment(FragmentNoInternet.newInstance(this))
            return
        }
        // The dialog is committed before loading so that onPageFinished can find and remove it.
        showFragment(DialogLoading.newInstance(this))
        webView.loadUrl(App.MAIN_ADDRESS)
    }

    private fun showFragment(fragment: Fragment) {
        // Replace keeps at most one status fragment, and no back stack entry is added, so back
        // presses never pop it.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun onTry() {
        load()
    }

    override fun onCancel() {
        // This does nothing unless the fragment now in the container is a DialogLoading.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is DialogLoading) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else if (exitPressed) {
            finish()
        } else {
            exitPressed = true
            Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show()
            // For example, a first press at time t shows the toast, a press before t +
            // EXIT_INTERVAL finishes, and a later press starts over.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    exitPressed = false
                }
            }, App.EXIT_INTERVAL)
        }
    }
}
