/*
 * Drives the WebView client installed on the home fragment, and the share helper, with sample
 * links, and checks the intent each one starts. It also tests ValidationClass's rules directly. A
 * route answer of false means the WebView keeps the page. True means the client handled the link,
 * often by starting another app or a Custom Tab.
 */
package com.fenravel.coreapps

import android.content.Intent
import android.webkit.WebViewClient
import com.fenravel.coreapps.utils.SingletonFunction
import com.fenravel.coreapps.utils.ValidationClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinkRoutingTest : StartedAppTest() {
    /**
     * Read from the WebView through its Robolectric shadow, so the client under test is the one
     * the app installed.
     */
    private val client: WebViewClient get() = shadowOf(fragment.binding.wvWhatsapp).webViewClient

    private fun route(url: String): Boolean = client.shouldOverrideUrlLoading(fragment.binding.wvWhatsapp, request(url))

    private fun assertCustomTab(url: String, intent: Intent?) {
        // A Custom Tab is an ACTION_VIEW of the page that also carries the custom tabs session
        // extra.
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals(url, intent.dataString)
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    private fun assertView(data: String, packageName: String? = null) {
        val intent = startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(data, intent.dataString)
        // A null packageName asserts that the intent names no package, which leaves the choice to
        // the system.
        assertEquals(packageName, intent.`package`)
    }

    @Test
    fun theAppsOwnClientRoutesEachLinkFamily() {
        // Pages: the site's https pages stay in the WebView, plain http is blocked
        assertFalse(route("$SITE/sports"))
        assertTrue(route("http://www.fenravel.com/sports"))
        // The blocked page also starts no other app.
        assertNull(startedActivity())

        // WhatsApp share: the browser without the app, the app once it is installed
        assertTrue(route("https://api.whatsapp.com//send?text=Join%20me"))
        assertCustomTab("https://wa.me/?text=Join%20me", startedActivity())
        installApp("com.whatsapp")
        // The direct share carries the text already decoded.
        assertTrue(route("https://api.whatsapp.com//send?text=Join%20me"))
        startedActivity()!!.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("com.whatsapp", it.`package`)
            assertEquals("Join me", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        // The phone parameter decodes to +1 555-0100 and keeps only its digits, which gives
        // 15550100.
        assertTrue(route("https://api.whatsapp.com/send?phone=%2B1%20555-0100"))
        assertView("https://wa.me/15550100", "com.whatsapp")

        // Mail, phone and payments
        assertTrue(route("mailto:?subject=Hi%20there&body=Join%20now"))
        startedActivity()!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("Hi there", it.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("Join now", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        assertTrue(route("mailto:help@fenravel.com"))
        startedActivity()!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:help@fenravel.com", it.dataString)
        }
        // With no mail app the link is answered with a word, not a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(route("mailto:help@fenravel.com"))
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
        assertTrue(route("tel:+15550100"))
        assertEquals(Intent.ACTION_DIAL, startedActivity()!!.action)
        // Payment app schemes open directly, with no package named.
        assertTrue(route("gpay://upi/pay?pa=shop@bank"))
        assertView("gpay://upi/pay?pa=shop@bank")
        // UPI links get their own chooser titled "Pay using", which is why checkPaymentUrls leaves
        // them out.
        assertTrue(route("upi://pay?pa=shop@bank"))
        startedActivity()!!.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals("Pay using", it.getCharSequenceExtra(Intent.EXTRA_TITLE))
        }

        // Documents and images open in a Custom Tab
        assertTrue(route("$SITE/terms.pdf"))
        assertCustomTab("$SITE/terms.pdf", startedActivity())
        assertTrue(route("$SITE/img/banner.webp"))
        assertCustomTab("$SITE/img/banner.webp", startedActivity())

        // Social profiles open their apps
        assertTrue(route("https://www.youtube.com/@fenravel"))
        assertView("https://www.youtube.com/@fenravel", "com.google.android.youtube")
        assertTrue(route("https://www.instagram.com/fenravel/"))
        assertView("instagram://user?username=fenravel")
        assertTrue(route("https://t.me/fenravel"))
        assertView("tg://resolve?domain=fenravel")
        assertTrue(route("https://x.com/fenravel"))
        assertView("twitter://user?screen_name=fenravel")
        assertTrue(route("https://in.pinterest.com/fenravel/"))
        assertView("pinterest://user/fenravel")
        assertTrue(route("https://www.facebook.com/fenravel"))
        assertView("fb://profile/fenravel")
    }

    @Test
    fun shareMessageUsesTheAppOrItsWebFallback() {
        // A known platform key shares through the app, or opens the platform's web share page when
        // the app is missing. An unknown key shows a toast and starts nothing.
        val share = SingletonFunction(fragment.requireActivity())
        share.shareMessage("via_telegram_with_msg", "Join me")
        assertCustomTab("https://t.me/share/url?url=Join%20me", startedActivity())

        installApp("org.telegram.messenger")
        share.shareMessage("via_telegram_with_msg", "Join me")
        startedActivity()!!.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("org.telegram.messenger", it.`package`)
            assertEquals("Join me", it.getStringExtra(Intent.EXTRA_TEXT))
        }

        share.shareMessage("via_pigeon", "Join me")
        assertNull(startedActivity())
        assertEquals("Unsupported platform: via_pigeon", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rootDomainNameDropsSchemeSubdomainsAndTopLevelDomain() {
        // The scheme, path, query, the m or www subdomain and the top-level label are all dropped.
        assertEquals("fenravel", ValidationClass.getRootDomainName("https://m.fenravel.com/x?y=1"))
        assertEquals("fenravel", ValidationClass.getRootDomainName("https://www.fenravel.com"))
        assertEquals("fenravel", ValidationClass.getRootDomainName("fenravel.net"))
        // A one-label host comes back whole, with the port ignored.
        assertEquals("localhost", ValidationClass.getRootDomainName("http://localhost:8080/"))
    }

    @Test
    fun decodeUrlDecodesAndKeepsWhatDoesNotDecode() {
        assertEquals("Hi there & more", ValidationClass.decodeUrl("Hi+there%20%26%20more"))
        // A lone percent sign cannot be decoded, so the text is returned unchanged.
        assertEquals("100%", ValidationClass.decodeUrl("100%"))
    }

    @Test
    fun linkRulesAcceptTheirFamiliesAndRefuseTheRest() {
        with(ValidationClass) {
            assertTrue(openYoutube("https://m.youtube.com/watch?v=1"))
            // The service name inside a site path does not match, because only the start counts.
            assertFalse(openYoutube("https://www.fenravel.com/youtube.com/"))

            assertTrue(checkPaymentUrls("phonepe://pay?pa=x") && checkPaymentUrls("paytmmp://pay"))
            // UPI is left to its chooser, so the payment-app rule refuses it.
            assertFalse(checkPaymentUrls("upi://pay?pa=x"))

            assertTrue(checkImageContains("https://cdn.fenravel.com/a/B.JPG?size=2"))
            assertTrue(checkImageContains("https://cdn.fenravel.com/a.png"))
            // Only the path's ending counts, so an html page named like an image is refused.
            assertFalse(checkImageContains("https://cdn.fenravel.com/a.png.html"))

            assertTrue(checkSocialMediaUrls("https://www.threads.com/@fenravel"))
            assertTrue(checkSocialMediaUrls("https://m.facebook.com/fenravel"))
            assertFalse(checkSocialMediaUrls("https://www.fenravel.com/social"))

            assertTrue(checkSecuritiesHTTPS("https://www.fenravel.com"))
            assertFalse(checkSecuritiesHTTPS("http://www.fenravel.com"))

            // A payment checkout host and a sign-in host are blocked; the brand's second domain is
            // not.
            assertTrue(blockExternalNavigationUrl("https://app.truelayerpayments.com/checkout/1"))
            assertTrue(blockExternalNavigationUrl("https://accounts.google.com/signin"))
            assertFalse(blockExternalNavigationUrl("https://www.fenravelplay.com/"))
        }
    }
}
