/*
 * Covers the WebView's extras beyond plain page loads: the file chooser answering the page, the
 * login pop-up dialog, logout expiring session cookies through the JavaScript bridge, and the
 * reminder to turn notifications back on. Tests call the WebChromeClient, WebViewClient and bridge
 * objects taken from the WebView's shadow. They then read the results from shadows of dialogs,
 * started activities and the cookie store. The day-count checks set the saved denial date through
 * DataStore or directly on the fragment, so each case's day difference is known.
 */
package com.fenravel.coreapps

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.RoboCookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.fenravel.coreapps.storage.DataStore
import com.fenravel.coreapps.ui.fragment.HomeFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCookieManager
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WebViewExtrasTest : StartedAppTest() {
    /**
     * Asks for several images. The app builds its own picker intent: the one it starts is
     * ACTION_OPEN_DOCUMENT, not the GET_CONTENT intent from createIntent.
     */
    private val fileChooserParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /** The page asks for files; the picker answers with the given result. */
    private fun pickFiles(resultCode: Int, result: Intent?): Array<Uri>? {
        // Starts as an empty array rather than null, so a null return proves the callback received
        // null.
        var answer: Array<Uri>? = arrayOf()
        val webView = fragment.binding.wvWhatsapp
        val asked = shadowOf(webView).webChromeClient
            .onShowFileChooser(webView, ValueCallback { answer = it }, fileChooserParams)
        assertTrue(asked)
        val picker = startedActivity()!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // Delivers the given result to the activity as the picker's reply.
        shadowOf(activity).receiveResult(picker, resultCode, result)
        idleMain()
        return answer
    }

    @Test
    fun fileRequestAnswersThePageWithThePickedFiles() {
        val first = Uri.parse("content://docs/1")
        val second = Uri.parse("content://docs/2")
        // A single pick arrives in the intent's data.
        assertArrayEquals(arrayOf(first), pickFiles(Activity.RESULT_OK, Intent().setData(first)))

        // Several picks arrive in clipData, and both URIs reach the page in order.
        val several = ClipData.newRawUri("files", first).apply { addItem(ClipData.Item(second)) }
        assertArrayEquals(arrayOf(first, second), pickFiles(Activity.RESULT_OK, Intent().also { it.clipData = several }))

        // A cancel answers the page with null.
        assertNull(pickFiles(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun loginPopUpShowsItsOverlayWhileLoadingAndHandsTheLoginBack() {
        val client = shadowOf(fragment.binding.wvWhatsapp).webViewClient
        client.shouldOverrideUrlLoading(fragment.binding.wvWhatsapp, request("$SITE/auth/facebook"))
        // The outside OAuth address opens in a dialog with its own WebView.
        client.shouldOverrideUrlLoading(fragment.binding.wvWhatsapp, request("https://www.facebook.com/dialog/oauth"))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's content holds one FrameLayout, whose children are the pop-up WebView, a
        // loading overlay and the close button, in that order.
        val root = dialog.findViewById<View>(android.R.id.content).let { (it as FrameLayout).getChildAt(0) as FrameLayout }
        val popUp = root.getChildAt(0) as WebView
        val overlay = root.getChildAt(1)
        assertEquals("https://www.facebook.com/dialog/oauth", shadowOf(popUp).lastLoadedUrl)

        val popUpClient = shadowOf(popUp).webViewClient
        // The overlay is visible while the pop-up's page loads and hidden once it finishes.
        popUpClient.onPageStarted(popUp, "https://www.facebook.com/dialog/oauth", null)
        assertEquals(View.VISIBLE, overlay.visibility)
        popUpClient.onPageFinished(popUp, "https://www.facebook.com/dialog/oauth")
        assertEquals(View.GONE, overlay.visibility)

        // Back on the site, the login goes on in the home WebView
        assertTrue(popUpClient.shouldOverrideUrlLoading(popUp, request("$SITE/auth/facebook/callback?code=7")))
        assertFalse(dialog.isShowing)
        assertEquals("$SITE/auth/facebook/callback?code=7", shadowOf(fragment.binding.wvWhatsapp).lastLoadedUrl)

        // The close button dismisses a pop-up
        fragment.openChildWebViewDialog("https://www.facebook.com/dialog/oauth")
        val closeButton = (ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content) as FrameLayout)
            .let { (it.getChildAt(0) as FrameLayout).getChildAt(2) }
        closeButton.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Robolectric's cookie store skips an expired cookie rather than dropping the one it replaces: calls are kept. */
    private class RecordingCookieManager : RoboCookieManager() {
        /**
         * Every value passed to setCookie, in order, including expiries the store would not keep.
         */
        val calls = mutableListOf<String>()
        override fun setCookie(url: String, value: String) {
            calls += value
            super.setCookie(url, value)
        }
    }

    @Test
    fun logoutFromThePageExpiresTheSessionCookies() {
        val cookies = RecordingCookieManager()
        // The shadow holds its cookie manager in a static field, so replacing that field makes the
        // app's calls reach the recorder.
        ShadowCookieManager::class.java.getDeclaredField("cookieManager").apply { isAccessible = true }.set(null, cookies)
        cookies.setCookie(SITE, "laravel_session=abc")
        cookies.setCookie(SITE, "remember_web_59ba=xyz")
        cookies.setCookie(SITE, "theme=dark")
        // Marks the user as logged in so that logout has state to clear.
        fragment.checkLoggInState = 1

        val bridge = shadowOf(fragment.binding.wvWhatsapp).getJavascriptInterface("AndroidInterface") as HomeFragment.WebAppInterface
        bridge.onLogoutClicked()
        idleMain()

        val expiry = "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT"
        // drop(3) skips the three cookies set above. Only the session and remember cookies are
        // expired, and the theme cookie is left alone.
        assertEquals(listOf("laravel_session$expiry", "remember_web_59ba$expiry"), cookies.calls.drop(3))
        assertEquals(0, fragment.checkLoggInState)
    }

    private fun storedDate() = runBlocking { DataStore.getCurrentDateIfNotificationDenied().first() }

    @Test
    fun reminderShowsTwoDaysAfterTheDenial() {
        // A denial at the start stores today's date
        val requestCode = shadowOf(activity).lastRequestedPermission.requestCode
        activity.onRequestPermissionsResult(requestCode, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { storedDate() == LocalDate.now().toString() }
        // No reminder is shown on the day of the denial.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        // A date two days back makes the next start show the reminder and store today's date
        // again.
        runBlocking { DataStore.saveCurrentDateIfNotificationDenied(LocalDate.now().minusDays(2).toString()) }
        start()
        waitUntil { ShadowDialog.getShownDialogs().isNotEmpty() }
        waitUntil { storedDate() == LocalDate.now().toString() }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        startedActivity()!!.let {
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, it.action)
            assertEquals(activity.packageName, it.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        }
    }

    @Test
    fun reminderCountsWholeDaysAndNeedsNotificationsOff() {
        // Zero and one day show nothing, while two and nine days show the reminder, so at least
        // two whole days must pass.
        for ((daysAgo, shows) in listOf(0L to false, 1L to false, 2L to true, 9L to true)) {
            ShadowDialog.reset()
            fragment.lastSavedDateForNotificationPermission = LocalDate.now().minusDays(daysAgo).toString()
            fragment.shouldShowAlert(activity)
            idleMain()
            assertEquals("$daysAgo days", shows, ShadowDialog.getShownDialogs().isNotEmpty())
        }

        // With notifications granted, even nine days show no reminder.
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowDialog.reset()
        fragment.lastSavedDateForNotificationPermission = LocalDate.now().minusDays(9).toString()
        fragment.shouldShowAlert(activity)
        idleMain()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
