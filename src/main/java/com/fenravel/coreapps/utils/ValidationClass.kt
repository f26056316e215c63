/*
 * Sorts link strings by prefix, path or host so the WebView client can route them: social, payment
 * app, image, https and blocked external links. It also offers helpers for a site's root name and
 * for decoding. Most rules are plain startsWith tests against StringConstants, so a link only
 * matches when it begins with a listed prefix.
 */
package com.fenravel.coreapps.utils

import androidx.core.net.toUri
import com.fenravel.coreapps.utils.StringConstants.BLOGSPOT
import com.fenravel.coreapps.utils.StringConstants.FACEBOOK_CRIC_MATCH
import com.fenravel.coreapps.utils.StringConstants.FACEBOOK_URL
import com.fenravel.coreapps.utils.StringConstants.GOOGLE_URL
import com.fenravel.coreapps.utils.StringConstants.G_PAY_PATH
import com.fenravel.coreapps.utils.StringConstants.HTTPS
import com.fenravel.coreapps.utils.StringConstants.INSTAGRAM_URL
import com.fenravel.coreapps.utils.StringConstants.JPEG
import com.fenravel.coreapps.utils.StringConstants.JPG
import com.fenravel.coreapps.utils.StringConstants.PAYMENT_URL
import com.fenravel.coreapps.utils.StringConstants.PAYTM_PATH
import com.fenravel.coreapps.utils.StringConstants.PHONEPE_PATH
import com.fenravel.coreapps.utils.StringConstants.PINTEREST_URL
import com.fenravel.coreapps.utils.StringConstants.PINTEREST_WWW_URL
import com.fenravel.coreapps.utils.StringConstants.PNG
import com.fenravel.coreapps.utils.StringConstants.QUORA_URL
import com.fenravel.coreapps.utils.StringConstants.SNAP_CHAT_URL
import com.fenravel.coreapps.utils.StringConstants.STIPE_PAY
import com.fenravel.coreapps.utils.StringConstants.TELEGRAM_URL
import com.fenravel.coreapps.utils.StringConstants.THREADS_URL
import com.fenravel.coreapps.utils.StringConstants.TUMBLR_URL
import com.fenravel.coreapps.utils.StringConstants.TWITTER_URL
import com.fenravel.coreapps.utils.StringConstants.WEBP
import com.fenravel.coreapps.utils.StringConstants.WHATSAPP_URL
import com.fenravel.coreapps.utils.StringConstants.WWW
import com.fenravel.coreapps.utils.StringConstants.X_URL
import com.fenravel.coreapps.utils.StringConstants.YOUTUBE_URL
import com.fenravel.coreapps.utils.StringConstants.YOUTUBE_URL_M
import java.net.URLDecoder

/**
 * The rules HomeWebViewClient routes links by.
 */
object ValidationClass {

    private val socialMediaUrls = listOf(
        FACEBOOK_URL, TWITTER_URL, SNAP_CHAT_URL, WHATSAPP_URL, YOUTUBE_URL, YOUTUBE_URL_M, BLOGSPOT,
        TELEGRAM_URL, QUORA_URL, INSTAGRAM_URL, X_URL, PINTEREST_URL, PINTEREST_WWW_URL, TUMBLR_URL,
        THREADS_URL
    )

    /** Payment and sign-in pages outside the site, which the page hands over to mid-flow. */
    private val blockedExternalUrls = listOf(PAYMENT_URL, STIPE_PAY, GOOGLE_URL)

    /**
     * The site's name alone: "https://m.brand.com/x" and "brand.com" both give "brand".
     */
    fun getRootDomainName(url: String): String {
        // A bare domain gets HTTPS in front so toUri can find a host. A string that still has no
        // host gives an empty name.
        val host = (if (url.contains("://")) url else HTTPS + url).toUri().host ?: return ""
        val labels = host.removePrefix(WWW).split(".")
        // For host m.brand.com the labels are m, brand and com, so the second-to-last, brand, is
        // returned. A one-label host such as localhost comes back whole.
        return if (labels.size >= 2) labels[labels.size - 2] else labels.first()
    }

    /** Text that does not decode, such as a lone "%", comes back as it is. */
    fun decodeUrl(text: String): String =
        runCatching { URLDecoder.decode(text, "UTF-8") }.getOrDefault(text)

    /**
     * Only the start is compared, so a site page with the service's name in its path does not
     * match.
     */
    fun openYoutube(url: String): Boolean = url.startsWith(YOUTUBE_URL) || url.startsWith(YOUTUBE_URL_M)

    /** UPI_PATH is left out: it has a chooser of its own. */
    fun checkPaymentUrls(url: String): Boolean =
        listOf(G_PAY_PATH, PHONEPE_PATH, PAYTM_PATH).any { url.startsWith(it) }

    fun checkImageContains(url: String): Boolean {
        // Only the lowercased path is tested, so a query is ignored and case does not matter.
        // /a/B.JPG?size=2 counts and a.png.html does not. A link with no path gives false.
        val path = url.toUri().path?.lowercase() ?: return false
        return listOf(PNG, JPG, JPEG, WEBP).any { path.endsWith(it) }
    }

    /**
     * FACEBOOK_CRIC_MATCH counts anywhere in the link, not only at its start.
     */
    fun checkSocialMediaUrls(url: String): Boolean =
        socialMediaUrls.any { url.startsWith(it) } || url.contains(FACEBOOK_CRIC_MATCH)

    /**
     * A case-sensitive prefix test against HTTPS.
     */
    fun checkSecuritiesHTTPS(url: String): Boolean = url.startsWith(HTTPS)

    /**
     * Checked by prefix against the payment and sign-in addresses above.
     */
    fun blockExternalNavigationUrl(url: String): Boolean = blockedExternalUrls.any { url.startsWith(it) }
}
