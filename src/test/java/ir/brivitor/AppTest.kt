/*
 * Robolectric tests drive ActivitySplash and MainActivity on the main looper and advance its
 * virtual clock to check timed behaviour. Helpers call the installed WebViewClient callbacks
 * directly, then idle the looper so queued fragment commits run before the container is inspected.
 * Network state is switched through the shadow ConnectivityManager. Timed assertions are measured
 * from `created`, the uptime taken when the test instance is built.
 */
package ir.brivitor

import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.gif.GifDrawable
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Deadlines are offsets from this value, so idleUntil(created + X) lands X ms after
     * construction whatever time setup has used.
     */
    private val created = SystemClock.uptimeMillis()
    private lateinit var activity: MainActivity
    private val webView get() = shadowOf(activity.findViewById<WebView>(R.id.webView))
    private val shown get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * This turns an absolute target into a relative step. For example, at created + 100 with
     * target created + SPLASH_TIME, it advances SPLASH_TIME - 100 ms.
     */
    private fun idleUntil(time: Long) = looper.idleFor(time - SystemClock.uptimeMillis(), MILLISECONDS)

    private fun finishPage() {
        webView.webViewClient.onPageFinished(null, App.MAIN_ADDRESS)
        looper.idle()
    }

    private fun tryAgainLoads() {
        // Loading a blank page first means lastLoadedUrl equals MAIN_ADDRESS only if the click
        // started a fresh load.
        activity.findViewById<WebView>(R.id.webView).loadUrl("about:blank")
        activity.findViewById<Button>(R.id.btnTry).performClick()
        looper.idle()
        assertEquals(App.MAIN_ADDRESS, webView.lastLoadedUrl)
        assertTrue(shown is DialogLoading)
    }

    private fun receiveError(mainFrame: Boolean) {
        // The proxy answers every WebResourceRequest method with mainFrame, so isForMainFrame
        // returns that flag.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ ->
            mainFrame
        }
        // The null error is passed because MainActivity's handler reads only the request.
        webView.webViewClient.onReceivedError(null, request as WebResourceRequest, null)
        looper.idle()
    }

    @Test
    fun appStartPutsItsFontInPlaceOfMonospace() {
        assertSame(App.typeFaceRegular, Typeface.MONOSPACE)
    }

    @Test
    fun splashShowsVersionAndLogoThenOpensMainActivity() {
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        assertEquals(" Version: 1.1.7 - 230330", splash.findViewById<TextView>(R.id.appVersion).text)
        val logo = splash.findViewById<ImageView>(R.id.imgLogo)
        // The GIF arrives asynchronously, so this polls up to 100 times with 20 ms real sleeps,
        // about two seconds.
        for (i in 1..100) {
            if (logo.drawable is GifDrawable) break
            looper.idle()
            Thread.sleep(20)
        }
        assertTrue(logo.drawable is GifDrawable)
        // One millisecond before the deadline nothing has started, and exactly at the deadline
        // MainActivity starts and the splash finishes.
        idleUntil(created + App.SPLASH_TIME - 1)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
        idleUntil(created + App.SPLASH_TIME)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun onlineStartLoadsShopAndHidesLoadingWhenPageFinishes() {
        start()
        assertEquals(App.MAIN_ADDRESS, webView.lastLoadedUrl)
        assertTrue(shown is DialogLoading)
        finishPage()
        assertNull(shown)
    }

    @Test
    fun offlineShowsNoInternetUntilTryFindsNetwork() {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = connectivityManager.activeNetworkInfo
        // The saved network info is restored before retrying, so the retry takes the online
        // branch.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        start()
        assertTrue(shown is FragmentNoInternet)
        assertNull(webView.lastLoadedUrl)
        shadowOf(connectivityManager).setActiveNetworkInfo(network)
        tryAgainLoads()
    }

    @Test
    fun onlyMainFrameErrorShowsErrorAndTryLoadsAgain() {
        start()
        receiveError(false)
        // A sub-frame error leaves the loading dialog in place.
        assertTrue(shown is DialogLoading)
        receiveError(true)
        // A page finish after a main-frame error must not remove FragmentError.
        finishPage()
        assertTrue(shown is FragmentError)
        tryAgainLoads()
    }

    @Test
    fun backStepsThroughHistoryThenExitsOnSecondPressInTime() {
        start()
        // The two entries make canGoBack true for the first press, and the test expects the second
        // press to reach the toast branch.
        webView.pushEntryToHistory("a")
        webView.pushEntryToHistory("b")
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast())
        // Waiting the full interval lets the reset run, so the third press counts as a first press
        // again and only the fourth finishes.
        looper.idleFor(App.EXIT_INTERVAL, MILLISECONDS)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadingHidesItselfAfterSplashTimeWhenPageNeverFinishes() {
        start()
        // No page finish is sent here, so the dialog is expected to vanish on a timer exactly
        // SPLASH_TIME after created.
        idleUntil(created + App.SPLASH_TIME - 1)
        assertTrue(shown is DialogLoading)
        idleUntil(created + App.SPLASH_TIME)
        assertNull(shown)
    }
}
