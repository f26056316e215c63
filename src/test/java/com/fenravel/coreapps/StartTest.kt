/*
 * Checks both ways a launch can go from reset static state. Online, it loads SITE with JavaScript
 * on, the app's user agent and the AndroidInterface bridge, and it starts the progress timer.
 * Offline, it loads nothing and shows the no-internet screen and toast.
 */
package com.fenravel.coreapps

import androidx.core.view.isVisible
import com.fenravel.coreapps.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = resetAppState()

    @Test
    fun launcherStartLoadsTheHomePage() {
        val fragment = launchApp().get().homeFragment()
        val webView = fragment.binding.wvWhatsapp
        println("MainActivity's WebView loaded ${shadowOf(webView).lastLoadedUrl}")

        assertEquals(SITE, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(MyApplication().appUserAgent(), webView.settings.userAgentString)
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidInterface") != null)
        // The progress bar is marked on right after launch. Idling two seconds of looper time
        // makes the timer's last log read 2.
        assertEquals(1, fragment.isProgressBarOn)
        idleMain(Duration.ofSeconds(2))
        assertEquals("Timer: 2", ShadowLog.getLogsForTag("ProgressTimer").last().msg)
    }

    @Test
    fun offlineStartShowsTheNoInternetScreen() {
        setOffline()
        val fragment = launchApp().get().homeFragment()

        // With no active network, no URL is ever handed to the WebView.
        assertNull(shadowOf(fragment.binding.wvWhatsapp).lastLoadedUrl)
        // Since nothing loaded, the first-load flag is still set.
        assertTrue(MainActivity.onPageFirstLoad)
        assertTrue(fragment.binding.lytNoInternet.isVisible)
        assertEquals(
            "No Internet Connection. Please check your network and try again.",
            ShadowToast.getTextOfLatestToast()
        )
    }
}
