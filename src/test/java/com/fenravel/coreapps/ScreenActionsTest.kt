/*
 * Exercises what the user does on the home screen and checks where the WebView goes or whether the
 * activity finishes. This covers back presses, the header and settings buttons, pull to refresh,
 * the config page, network changes and a launch from a notification link. Each test begins from a
 * launcher start, and start() is called again mid-test to get a new activity and fragment once one
 * has finished. Loaded URLs are read from the WebView's shadow, and started activities are taken
 * off Robolectric's list through startedActivity().
 */
package com.fenravel.coreapps

import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenravel.coreapps.storage.DataStore
import com.fenravel.coreapps.ui.activity.AppConfigActivity
import com.fenravel.coreapps.ui.activity.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenActionsTest : StartedAppTest() {
    /**
     * Goes through the dispatcher, as a system back does, and then runs what the callback posted.
     */
    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idleMain()
    }

    private fun lastLoaded() = shadowOf(fragment.binding.wvWhatsapp).lastLoadedUrl

    @Test
    fun backWalksThePagesThenCloses() {
        val webView = fragment.binding.wvWhatsapp
        // Two history entries and a current URL away from home make back step back inside the
        // WebView instead of finishing.
        shadowOf(webView).pushEntryToHistory("$SITE/casino")
        shadowOf(webView).pushEntryToHistory("$SITE/casino/table")
        fragment.currentUrl.value = "$SITE/casino/table"
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // Without history: home again, and the next back goes through
        webView.clearHistory()
        // With no history and the page not home, back loads SITE rather than closing.
        back()
        assertEquals(SITE, lastLoaded())
        assertFalse(activity.isFinishing)
        // Back again, after home was loaded, finishes the activity.
        back()
        assertTrue(activity.isFinishing)

        // On the home page back closes the task; on the no-internet screen it finishes
        start()
        // A trailing slash still counts as the home page.
        fragment.currentUrl.value = "$SITE/"
        back()
        assertTrue(activity.isFinishing)
        start()
        fragment.currentUrl.value = "$SITE/casino"
        fragment.binding.lytNoInternet.isVisible = true
        back()
        assertTrue(activity.isFinishing)
        // Finishing from the no-internet screen never steps the WebView back, even though the page
        // is not home.
        assertEquals(0, shadowOf(fragment.binding.wvWhatsapp).goBackInvocations)
    }

    @Test
    fun buttonsDoWhatTheyAreFor() {
        val binding = fragment.binding
        binding.btnBack.performClick()
        // btnBack sends the device type to the page instead of navigating.
        assertEquals("setDeviceType('MOBILE_ANDROID')", shadowOf(binding.wvWhatsapp).lastEvaluatedJavascript)

        binding.wvWhatsapp.loadUrl("$SITE/casino")
        binding.lytHeader.ivHeaderBack.performClick()
        assertEquals(SITE, lastLoaded())

        // Pull to refresh on the no-internet screen, once the network is back
        binding.lytNoInternet.isVisible = true
        binding.wvWhatsapp.loadUrl("$SITE/casino")
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection to
        // fire a refresh without a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(binding.swInternet) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The network is up in this test, so the refresh loads SITE, not the casino page, and
        // hides the no-internet layout.
        assertEquals(SITE, lastLoaded())
        assertFalse(binding.lytNoInternet.isVisible)

        // Opening the config page starts AppConfigActivity and finishes this one. The stored flag
        // is written in the background, hence the wait.
        binding.tvConfigPage.performClick()
        assertEquals(AppConfigActivity::class.java.name, startedActivity()!!.component!!.className)
        assertTrue(activity.isFinishing)
        waitUntil { runBlocking { DataStore.getConfigPageIfNeeded().first() } }

        // The previous activity has finished, so a new start is needed to reach the close button.
        start()
        fragment.binding.crdCloseApp.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun configPageRefusesABadUrlAndSavesAGoodOne() {
        // setup() runs the whole lifecycle, and the field opens showing the current base URL.
        val config = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        val field = config.findViewById<EditText>(R.id.etBaseUrl)
        val save = config.findViewById<Button>(R.id.btnSave)
        assertEquals(SITE, field.text.toString())

        // An empty or blank value, a non-http scheme and a host with no scheme are all refused
        // with the same toast. Nothing is stored and the screen stays open.
        for (bad in listOf("", "   ", "ftp://files.fenravel.com", "www.fenravel.com")) {
            field.setText(bad)
            save.performClick()
            idleMain()
            assertEquals("Enter the site's http or https URL", ShadowToast.getTextOfLatestToast())
            assertFalse(config.isFinishing)
        }
        assertNull(runBlocking { DataStore.getBaseUrl().first() })

        // The trailing slash is dropped before saving, and saving clears the config-page request
        // before MainActivity is started.
        field.setText("https://m.fenravel.com/")
        save.performClick()
        waitUntil { config.isFinishing }
        assertEquals("https://m.fenravel.com", runBlocking { DataStore.getBaseUrl().first() })
        assertFalse(runBlocking { DataStore.getConfigPageIfNeeded().first() })
        assertEquals(MainActivity::class.java.name, startedActivity()!!.component!!.className)

        start()
        // The next start loads the saved URL.
        waitUntil { lastLoaded() == "https://m.fenravel.com" }
    }

    @Test
    fun networkChangesShowTheToastOrReloadHome() {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // single() also asserts that exactly one network callback was registered.
        val callback = shadowOf(connectivityManager).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(1)
        fragment.binding.wvWhatsapp.loadUrl("$SITE/casino")

        // Losing the network only warns, and the page stays where it was.
        callback.onLost(network)
        idleMain()
        assertEquals("No Internet Connection. Please check your network and try again.", ShadowToast.getTextOfLatestToast())
        assertEquals("$SITE/casino", lastLoaded())

        // Getting the network back sends the WebView home.
        callback.onAvailable(network)
        idleMain()
        assertEquals(SITE, lastLoaded())

        // Once the screen's view is gone, a network change no longer reaches it
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
            .beginTransaction().remove(fragment).commitNow()
        // The test passes only if these calls don't throw once the fragment has been removed.
        callback.onLost(network)
        callback.onAvailable(network)
        idleMain()
    }

    @Test
    fun notificationLinkLoadsThreeSecondsAfterTheStart() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // A launch intent with data, as from a notification, sets pathViaNotification. The home
        // page still loads first.
        activity = launchApp(launch.setData(android.net.Uri.parse("$SITE/promo/42"))).get()
        fragment = activity.homeFragment()
        assertTrue(MainActivity.pathViaNotification)
        assertEquals(SITE, lastLoaded())

        // After three seconds of looper time, the linked path replaces home.
        idleMain(Duration.ofSeconds(3))
        assertEquals("$SITE/promo/42", lastLoaded())
    }
}
