/*
 * Opens external apps and pages from a helper that holds a Context: toasts, UPI payment intents,
 * Custom Tabs browsing and platform-specific sharing. shareMessage switches on a platform key from
 * StringConstants. Most of its branches ask the PackageManager, through isAppInstalled, whether
 * the native app is present. If it is, the intent is pinned to that package; if not, openBrowser
 * loads a web URL built from the same message. Every launch uses the one held context. The UPI
 * methods catch ActivityNotFoundException and show a toast in its place.
 */
package com.fenravel.coreapps.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import com.fenravel.coreapps.utils.StringConstants.BLOGGER_OPEN_MSG
import com.fenravel.coreapps.utils.StringConstants.FACEBOOK_INVITE
import com.fenravel.coreapps.utils.StringConstants.FACEBOOK_OPEN
import com.fenravel.coreapps.utils.StringConstants.FACEBOOK_URL
import com.fenravel.coreapps.utils.StringConstants.MAIL_OPEN_INVITE
import com.fenravel.coreapps.utils.StringConstants.MESSAGE_OPEN_INVITE
import com.fenravel.coreapps.utils.StringConstants.QUORA_OPEN
import com.fenravel.coreapps.utils.StringConstants.QUORA_URL
import com.fenravel.coreapps.utils.StringConstants.SKYPE_OPEN_MSG
import com.fenravel.coreapps.utils.StringConstants.SNAPCHAT_OPEN
import com.fenravel.coreapps.utils.StringConstants.TELEGRAM_OPEN_MSG
import com.fenravel.coreapps.utils.StringConstants.TELEGRAM_OPEN_SHARE
import com.fenravel.coreapps.utils.StringConstants.TELEGRAM_URL
import com.fenravel.coreapps.utils.StringConstants.THREADS_OPEN
import com.fenravel.coreapps.utils.StringConstants.TUMBLR
import com.fenravel.coreapps.utils.StringConstants.TUMBLR_OPEN
import com.fenravel.coreapps.utils.StringConstants.TUMBLR_OPEN_MSG
import com.fenravel.coreapps.utils.StringConstants.TWEETER_INVITE_LINK
import com.fenravel.coreapps.utils.StringConstants.TWEETER_OPEN_PAGE
import com.fenravel.coreapps.utils.StringConstants.TWITTER_URL
import com.fenravel.coreapps.utils.StringConstants.WHATSAPP_OPEN_INVITE

/**
 * The context is a public var, so it can be replaced after construction, and every method reads it
 * at call time.
 */
class SingletonFunction(var context: Context) {

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Takes the "phone" query parameter and removes every non-digit, so a parameter value of "+91
     * 98-76" returns "919876". It returns null when the parameter is absent. Uri.getQueryParameter
     * throws for opaque URIs such as "sms:123", so the input must be hierarchical.
     */
    fun extractPhoneNumber(url: String): String? {
        val uri = Uri.parse(url)
        val phoneQueryParam = uri.getQueryParameter("phone") ?: return null
        return phoneQueryParam.replace("[^\\d]".toRegex(), "")
    }

    /**
     * Wraps the VIEW intent in a chooser titled "Pay using", so the user picks the payment app
     * each time. If no activity handles it, the ActivityNotFoundException becomes a toast.
     */
    fun openUPIPaymentChooser(upiUri: String) {
        Log.d("openPayment", upiUri)
        val uri = upiUri.toUri()
        val baseIntent = Intent(Intent.ACTION_VIEW, uri)
        val chooser = Intent.createChooser(baseIntent, "Pay using")

        try {
            context.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No UPI app installed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the same VIEW intent without a chooser, so the system's default or disambiguation
     * handling decides which app opens the URI.
     */
    fun openUPIPayment(upiUri: String) {
        val uri = upiUri.toUri()
        val baseIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(baseIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No UPI app installed", Toast.LENGTH_SHORT).show()
        }
    }

    // Open url in browser
    fun <T> openBrowser(url: T?) {
        // Any type is accepted and turned into text with toString before parsing, so a null
        // argument becomes the text "null".
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        // Launches in a Custom Tab, and nothing here catches a failure to launch.
        customTabsIntent.launchUrl(context, url.toString().toUri())
    }

    /**
     * The meaning of message depends on the branch: a screen name, a username, a URL, text to
     * share, or an encoded subject/body pair. Keys that match no branch only produce a toast.
     */
    fun shareMessage(platform: String, message: String) {
        val packageManager = context.packageManager

        when (platform) {
            MESSAGE_OPEN_INVITE -> {
                val sendIntent = Intent(Intent.ACTION_VIEW)
                // "sms:" carries no recipient, so the composer opens with an empty recipient and
                // the text supplied through the sms_body extra.
                sendIntent.data = "sms:".toUri()
                sendIntent.putExtra("sms_body", message)
                context.startActivity(sendIntent)
            }

            TWEETER_OPEN_PAGE -> {
                // Here message is a screen name, used both in the app deep link and appended to
                // TWITTER_URL for the web profile.
                val uri = "twitter://user?screen_name=$message".toUri()
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (packageManager.isAppInstalled("com.twitter.android")) {
                    intent.setPackage("com.twitter.android")
                    context.startActivity(intent)
                } else {
                    openBrowser(TWITTER_URL + message)
                }
            }
            TUMBLR_OPEN_MSG -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                if (packageManager.isAppInstalled("com.tumblr")) {
                    sendIntent.setPackage("com.tumblr")
                    context.startActivity(sendIntent)
                } else {
                    // When the app is missing, the browser opens the site root and the message is
                    // not passed on.
                    openBrowser(TUMBLR)
                }
            }
            TELEGRAM_OPEN_SHARE -> {
                // Here message is a username. Any exception from startActivity, including a
                // missing handler, falls back to the t.me page for the same name.
                // FLAG_ACTIVITY_NEW_TASK lets the launch start from a non-activity context.
                val telegramContact = "tg://resolve?domain=$message"
                try {
                    Log.d("ssssss", "telegramContact success")
                    val intent = Intent(Intent.ACTION_VIEW, telegramContact.toUri())
                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openBrowser(TELEGRAM_URL + message)
                }
            }

            TELEGRAM_OPEN_MSG -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                if (packageManager.isAppInstalled("org.telegram.messenger")) {
                    sendIntent.setPackage("org.telegram.messenger")
                    context.startActivity(sendIntent)
                } else {
                    // The web fallback encodes the whole message into the url parameter of the
                    // share page.
                    openBrowser(TELEGRAM_URL + "share/url?url=" + Uri.encode(message))
                }
            }

            SKYPE_OPEN_MSG -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                if (packageManager.isAppInstalled("com.skype.raider")) {
                    sendIntent.setPackage("com.skype.raider")
                    context.startActivity(sendIntent)
                } else {
                    // The fallback opens the web client only, and the message is not passed on.
                    openBrowser("https://web.skype.com/")
                }
            }

            QUORA_OPEN -> {
                val id = message.removePrefix(QUORA_URL).removeSuffix("/")
                val uri = "quora://$id".toUri()
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                if (packageManager.isAppInstalled("com.quora.android")) {
                    context.startActivity(intent)
                } else {
                    openBrowser(message)
                }
            }


            // WhatsApp open/ send
            WHATSAPP_OPEN_INVITE -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                if (packageManager.isAppInstalled("com.whatsapp")) {
                    sendIntent.setPackage("com.whatsapp")
                    context.startActivity(sendIntent)
                } else {
                    // The fallback puts the encoded message in the text parameter of wa.me.
                    openBrowser("https://wa.me/?text=" + Uri.encode(message))
                }
            }

            MAIL_OPEN_INVITE -> {
                try {
                    // Expects "subject&body=body": splitting "a&body=b" gives ["a", "b"]. Only
                    // indexes 0 and 1 are read, so extra "&body=" segments are ignored.
                    // ACTION_SENDTO with a bare "mailto:" restricts handlers to email apps, and
                    // only ActivityNotFoundException is caught.
                    val messages = message.split("&body=")
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    emailIntent.setData(Uri.parse("mailto:"))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, ValidationClass.decodeUrl(messages[0]) ?: "")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, ValidationClass.decodeUrl(messages[1]))
                    context.startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                    with(ExtensionFunClass) { context.showToast("No email app found") }
                }
            }

            THREADS_OPEN -> {
                // Here message is a full URL, opened in the app when it is installed and in the
                // browser otherwise. The Snapchat branch below follows the same pattern.
                if (packageManager.isAppInstalled("com.instagram.barcelona")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = message.toUri()
                    intent.setPackage("com.instagram.barcelona")
                    context.startActivity(intent)
                } else {
                    openBrowser(message)
                }
            }

            //snapChat open
            SNAPCHAT_OPEN -> {
                if (packageManager.isAppInstalled("com.snapchat.android")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = message.toUri()
                    intent.setPackage("com.snapchat.android")
                    context.startActivity(intent)
                } else {
                    openBrowser(message)
                }
            }

            FACEBOOK_OPEN -> {
                val fbIntent = Intent(Intent.ACTION_SEND)
                fbIntent.type = "text/plain"
                fbIntent.putExtra(Intent.EXTRA_TEXT, message)
                if (packageManager.isAppInstalled("com.facebook.katana")) {
                    fbIntent.setPackage("com.facebook.katana")
                    context.startActivity(fbIntent)
                } else {
                    // The web sharer gets an empty u parameter, and the encoded message rides in
                    // quote.
                    openBrowser(FACEBOOK_URL + "sharer/sharer.php?u=&quote=" + Uri.encode(message))
                }
            }

            FACEBOOK_INVITE -> {
                // Expects "<link>&quote=<text>". Only the part before "&quote=" is shared to the
                // app, while the web fallback appends the whole message after "u=" without
                // encoding, so it is used as already encoded.
                val messages = message.split("&quote=")
                val fbIntent = Intent(Intent.ACTION_SEND)
                fbIntent.type = "text/plain"
                fbIntent.putExtra(Intent.EXTRA_TEXT, ValidationClass.decodeUrl(messages[0]) ?: "")
                fbIntent.setPackage("com.facebook.katana")
                if (packageManager.isAppInstalled("com.facebook.katana")) {
                    context.startActivity(fbIntent)
                } else {
                    openBrowser(FACEBOOK_URL + "sharer/sharer.php?u=" + message)
                }
            }

            TWEETER_INVITE_LINK -> {
                // The app receives the decoded text, while the web intent URL re-encodes that same
                // text with Uri.encode.
                val msg = ValidationClass.decodeUrl(message)
                val tweetIntent = Intent(Intent.ACTION_SEND)
                tweetIntent.type = "text/plain"
                tweetIntent.putExtra(Intent.EXTRA_TEXT, msg)
                if (packageManager.isAppInstalled("com.twitter.android")) {
                    tweetIntent.setPackage("com.twitter.android")
                    context.startActivity(tweetIntent)
                } else {
                    openBrowser(TWITTER_URL + "intent/tweet?text=" + Uri.encode(msg))
                }
            }

            TUMBLR_OPEN -> {
                // Here message is a URL, viewed in the app when it is present and otherwise in the
                // browser.
                if (packageManager.isAppInstalled("com.tumblr")) {
                    val intent = Intent(Intent.ACTION_VIEW, message.toUri())
                    intent.setPackage("com.tumblr")
                    context.startActivity(intent)
                } else {
                    openBrowser(message)
                }
            }

            //blogger share
            BLOGGER_OPEN_MSG -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                if (packageManager.isAppInstalled("com.google.android.apps.blogger")) {
                    sendIntent.setPackage("com.google.android.apps.blogger")
                    context.startActivity(sendIntent)
                } else {
                    // The fallback opens the site home page, and the message is not passed on.
                    openBrowser("https://www.blogger.com")
                }
            }

            else -> {
                // The toast names the unrecognised key, which helps spot a caller passing a value
                // missing from the branches above.
                with(ExtensionFunClass) { context.showToast("Unsupported platform: $platform") }
            }
        }
    }

    /**
     * Treats a package as installed when getPackageInfo returns without throwing
     * NameNotFoundException; the returned info is discarded. On Android 11 and later, package
     * visibility rules can also make an installed app report false.
     */
    private fun PackageManager.isAppInstalled(packageName: String): Boolean {
        return try {
            getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
