/*
 * Drives the home screen's WebViewClient and HomeFragment by hand, checking what a page start and
 * a page finish change: the user id, the base-URL change mark, the device cookie, the injected
 * scripts and the theme colour. Every test begins from the launcher start that StartedAppTest sets
 * up, with BASE_URL at SITE and the first-load flag on. The first page start or checkFunBaseUrl
 * call in a test therefore counts as the first load. Results are read back from the fragment and
 * from static flags on MainActivity and MyApplication.
 */
package com.fenravel.coreapps

import android.webkit.CookieManager
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.fenravel.coreapps.ui.activity.MainActivity
import com.fenravel.coreapps.ui.fragment.HomeFragment
import com.fenravel.coreapps.ui.fragment.saveConfigPageNeeded
import com.fenravel.coreapps.utils.ExternalCSS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageTest : StartedAppTest() {
    /**
     * Read through the shadow on each use, so after start() runs again it is the client of the new
     * fragment's WebView.
     */
    private val client: WebViewClient get() = shadowOf(fragment.binding.wvWhatsapp).webViewClient

    private fun pageStarted(url: String) = client.onPageStarted(fragment.binding.wvWhatsapp, url, null)

    @Test
    fun pageStartPassesTheUserIdOncePerSession() {
        // Both starts are on SITE, so no origin change is marked. The second uid, 77, is not
        // taken: the id from the first start, 42, stays.
        pageStarted("$SITE/?uid=42")
        pageStarted("$SITE/?uid=77")
        assertEquals("42", fragment.mainViewModel.userId.value)
        assertFalse(fragment.isUrlChanged)
        assertFalse(MainActivity.onPageFirstLoad)
    }

    @Test
    fun pageFinishRunsTheScriptsAndSetsTheDeviceCookie() {
        fragment.binding.lytSettingHeader.isVisible = true
        client.onPageFinished(fragment.binding.wvWhatsapp, "$SITE/casino")

        assertEquals("$SITE/casino", fragment.currentUrl.value)
        assertTrue(shadowOf(fragment.binding.wvWhatsapp).lastEvaluatedJavascript.contains("AndroidInterface.onLogoutClicked"))
        assertTrue(CookieManager.getInstance().getCookie(SITE).contains("device_type=MOBILE_ANDROID"))
        assertFalse(fragment.binding.lytSettingHeader.isVisible)

        // The colour the page's button has becomes the app's theme colour
        with(ExternalCSS) { fragment.binding.wvWhatsapp.getButtonColor() }
        // The page answers with a JSON string, hence the inner quotes. Each channel becomes two
        // hex digits: 12 is 0c, 34 is 22 and 255 is ff.
        shadowOf(fragment.binding.wvWhatsapp).lastEvaluatedJavascriptCallback.onReceiveValue("\"rgb(12, 34, 255)\"")
        // Runs work posted to the main looper before the colour is read.
        idleMain()
        assertEquals("#0c22ff", HomeFragment.appThemeColor)
        // A translucent button comes as rgba: its colour is taken, its alpha left out
        with(ExternalCSS) { fragment.binding.wvWhatsapp.getButtonColor() }
        // The colour 0, 128, 0 gives #008000, and the 0.5 alpha is dropped.
        shadowOf(fragment.binding.wvWhatsapp).lastEvaluatedJavascriptCallback.onReceiveValue("\"rgba(0, 128, 0, 0.5)\"")
        idleMain()
        assertEquals("#008000", HomeFragment.appThemeColor)
    }

    @Test
    fun storedSettingsApplyAtTheNextStart() {
        // The first page lands on another origin, which is stored as the base URL
        pageStarted("https://m.fenravel.com/home")
        assertTrue(fragment.isUrlChanged)
        // Stores the request for the config page, which the next start reads from DataStore.
        runBlocking { saveConfigPageNeeded() }

        // Clears the static state as a new process would have it, while DataStore keeps what was
        // saved, so the next start must take the base URL from storage.
        resetAppState()
        start()
        // The page was /home, but only its origin is stored and loaded, with no path or trailing
        // slash.
        waitUntil { shadowOf(fragment.binding.wvWhatsapp).lastLoadedUrl == "https://m.fenravel.com" }
        assertEquals("https://m.fenravel.com", MyApplication.BASE_URL)
        waitUntil { fragment.binding.lytSettingHeader.isVisible }
        assertTrue(fragment.isConfigGenerateEnabled)
        assertFalse(fragment.checkIsFirstLogin)
    }

    @Test
    fun checkFunBaseUrlComparesOnlyOnTheFirstLoad() {
        fragment.checkFunBaseUrl(SITE)
        assertFalse(fragment.isUrlChanged)
        assertFalse(MainActivity.onPageFirstLoad)

        // A later load on another origin neither marks nor stores a change
        fragment.checkFunBaseUrl("https://m.fenravel.com")
        assertFalse(fragment.isUrlChanged)

        // Only with the first-load flag on is the origin compared, and the m host differs from the
        // www host of SITE, so the change is marked.
        MainActivity.onPageFirstLoad = true
        fragment.checkFunBaseUrl("https://m.fenravel.com")
        assertTrue(fragment.isUrlChanged)
        // A later load back on BASE_URL clears the mark
        fragment.checkFunBaseUrl(SITE)
        assertFalse(fragment.isUrlChanged)
    }

    @Test
    fun checkValidDomainsMatchesTheBrandsDomains() {
        val webView = fragment.binding.wvWhatsapp
        MainActivity.checkListOfDomains = listOf("https://www.fenravel.com", "https://www.fenravelplay.com")

        // Three seconds after the first page start
        webView.loadUrl("https://m.fenravelplay.com/lobby")
        pageStarted("https://m.fenravelplay.com/lobby")
        // The page's origin is stored and taken as the base URL before the check runs
        waitUntil { MyApplication.BASE_URL == "https://m.fenravelplay.com" }
        // Three seconds of looper time let the delayed check run. The page's host is not listed,
        // but the listed www entry of the same domain matches it, so validDomain turns on and that
        // listed entry replaces BASE_URL.
        idleMain(Duration.ofSeconds(3))
        assertTrue(MainActivity.validDomain)
        assertEquals("https://www.fenravelplay.com", MyApplication.BASE_URL)

        // A page with no host does not turn validDomain off.
        webView.loadUrl("about:blank")
        fragment.checkValidDomains()
        assertTrue(MainActivity.validDomain)

        // A host outside both listed domains turns it off.
        webView.loadUrl("https://www.elsewhere.com/")
        fragment.checkValidDomains()
        assertFalse(MainActivity.validDomain)
    }
}
