/*
 * Decides, for each navigation in the home WebView, whether the page loads in place or is handed
 * to a native share, social, mail, dialer, map or payment handler on HomeFragment, and adjusts the
 * screen design and login state while pages load. shouldOverrideUrlLoading checks a URL against an
 * ordered series of prefix and substring tests. onPageStarted resets or advances login flags kept
 * on HomeFragment, passes user ids to the view model and may rewrite the global
 * MyApplication.BASE_URL. onPageFinished injects the ExternalCSS scripts into every loaded page.
 * The google and Facebook login flags set during routing are cleared again when a base-URL page
 * starts.
 */
package com.fenravel.coreapps.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.core.net.toUri

import com.fenravel.coreapps.MyApplication
import com.fenravel.coreapps.ui.activity.MainActivity
import com.fenravel.coreapps.utils.ExternalCSS
import com.fenravel.coreapps.utils.ValidationClass
import com.fenravel.coreapps.utils.network.CheckNetworkStatus

/**
 * WebViewClient of the home WebView: routes share, social, mail, phone and payment links
 * to native handlers and updates the screen design while pages load.
 */
class HomeWebViewClient(private val homeFragment: HomeFragment, private val webView: WebView) :
    WebViewClient() {

    /**
     * Returning true stops the WebView from loading the URL and false lets it load. Branches of
     * the first if/else-if chain that do not return fall through to the independent checks below,
     * and the final image, PDF and HTTPS test then sets the result.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The fragment gets every attempted URL before routing, including ones that are later
        // intercepted.
        request?.url?.let {
            homeFragment.currentUrl.value = it.toString()  // Store current URL
        }

        val url = request?.url.toString()

        Log.d("WebView", "shouldOverrideUrlLoading URL: $url")
        Log.d("WebView", "Loaded URL: ${MyApplication.BASE_URL}")


        // Only the first accounts URL is loaded explicitly, because googleIsLogin goes from 0 to
        // 1. Later ones are skipped until onPageStarted resets the counter on a base page.
        if (url.contains("https://accounts.google.com/")) {
            Log.d("ccc", "001")
            if (homeFragment.googleIsLogin == 0) {
                webView.loadUrl(url)
                homeFragment.googleIsLogin += 1
            }
        } else if (url.contains(MyApplication.BASE_URL + "/auth/facebook")) {
            // This arms a one-shot flag, so the next Facebook URL opens in the child dialog
            // instead of the external app.
            homeFragment.isLoginCheckFB = true
        } else if (url.contains("google.com/maps")) {
            // Map links always leave the WebView through an ACTION_VIEW intent.
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            view?.context?.startActivity(intent)
            return true
        } else if (url.contains("facebook.com/")) {
            // The sharer prefix is stripped, and only the shared target that follows it is passed
            // to shareMessage.
            if (url.startsWith("https://www.facebook.com/sharer/sharer.php?u=")) {
                homeFragment.singletonFunction.shareMessage(
                    "via_facebook_invite",
                    url.removePrefix("https://www.facebook.com/sharer/sharer.php?u=")
                )
            } else if (homeFragment.isLoginCheckFB) {
                Log.d("WebViewaaaaa", "shouldOverrideUrlLoading URL: $url")
                homeFragment.openChildWebViewDialog(url)
                // The flag is cleared so that only one Facebook URL per login attempt goes to the
                // dialog.
                homeFragment.isLoginCheckFB = false

            } else {
                homeFragment.openSocialMediaApp(url, "facebook.com/")
            }
        } else if (url.contains("https://www.instagram.com/")) {
            homeFragment.openSocialMediaApp(url, "https://www.instagram.com/")
        } else if (url.contains("https://in.pinterest.com/")
        ) {
            homeFragment.openSocialMediaApp(url, "https://in.pinterest.com/")
        } else if (url.contains("https://www.pinterest.com/")) {
            homeFragment.openSocialMediaApp(url, "https://www.pinterest.com/")
        } else if (url.contains("https://t.me/")) {
            // removePrefix returns the string unchanged when the prefix is absent, so an
            // unexpected share form is decoded as the whole URL.
            if (url.contains("https://t.me//share/")) {
                val decodedUrl = ValidationClass.decodeUrl(
                    url.removePrefix("https://t.me//share/url?url=")
                )
                homeFragment.singletonFunction.shareMessage("via_telegram_with_msg", decodedUrl)

            } else {
                homeFragment.openSocialMediaApp(url, "https://t.me/")
            }

        } else if (url.startsWith("https://brandblog.example/")) {
            homeFragment.singletonFunction.shareMessage("via_blogger_msg", url)
            return true
        } else if (url.startsWith("https://www.tumblr.com/")) {
            homeFragment.singletonFunction.shareMessage("via_tumblr_msg", url)
            return true
        } else if (url.startsWith("https://x.com/") ||
            url.startsWith("https://twitter.com/")
        ) {
            // Twitter intent links with text are shared as a tweet. Other twitter paths are passed
            // on without the host prefix.
            if (url.startsWith("https://twitter.com/")) {
                if (url.contains("tweet?text=")) {

                    homeFragment.singletonFunction.shareMessage(
                        "via_twitter",
                        url.removePrefix("https://twitter.com/+intent/tweet?text=")
                    )
                } else {
                    homeFragment.singletonFunction.shareMessage(
                        "via_twitter_open_page",
                        url.removePrefix("https://twitter.com/")
                    )
                }
            }
            // This is a separate if rather than an else, so it is evaluated even after the Twitter
            // branch above has run.
            if (url.contains("https://x.com/")) {
                homeFragment.openSocialMediaApp(url, "https://x.com/")
            }
        } else if (ValidationClass.openYoutube(url)
        ) {
            homeFragment.openSocialMediaApp(url, "https://www.youtube.com/")
            return true
        }
        // quora
        else if (url.startsWith("https://www.quora.com/")) {
            homeFragment.singletonFunction.shareMessage("via_quora_open", url)
        }
        // whatsapp

        if (url.contains("https://api.whatsapp.com/")) {
            if (url.contains("send?text")) {
                val decodedUrl = ValidationClass.decodeUrl(
                    url.removePrefix("https://api.whatsapp.com//send?text=")
                )
                homeFragment.singletonFunction.shareMessage("via_whatsapp_invite", decodedUrl)
            } else {
                val contactNumber = homeFragment.singletonFunction.extractPhoneNumber(url)
                if (contactNumber != null) {
                    homeFragment.openWhatsAppChat(contactNumber)
                }
            }
            return true
        }

        // snapchat
        if (url.startsWith("https://www.snapchat.com/")) {
            homeFragment.singletonFunction.shareMessage("via_snapchat", url)
            return true
        }

        // Threads
        if (url.startsWith("https://www.threads.com/")) {
            homeFragment.singletonFunction.shareMessage("via_threads", url)
            return true
        }

        // Tumblr
        if (url.startsWith("https://www.tumblr.com/")) {
            if (url.startsWith("https://www.tumblr.com/blog/")) {
                homeFragment.singletonFunction.shareMessage("via_tumblr_open", url)
            } else {
                homeFragment.singletonFunction.openBrowser(url)
            }
            return true
        }

        // The same split applies to the app scheme: a text share is decoded after its prefix is
        // removed, otherwise a chat opens when a number can be extracted.
        if (url.startsWith("whatsapp://send")) {
            if (url.contains("send?text")) {
                val decodedUrl = ValidationClass.decodeUrl(
                    url.removePrefix("whatsapp://send?text=")
                )
                homeFragment.singletonFunction.shareMessage("via_whatsapp_invite", decodedUrl)
            } else {
                val contactNumber = homeFragment.singletonFunction.extractPhoneNumber(url)
                if (contactNumber != null) {
                    homeFragment.openWhatsAppChat(contactNumber)
                }
            }
            return true
        }

        if (url.startsWith("mailto:")) {
            // For a subject-only mailto, everything after the subject prefix is passed to the
            // share handler. Any other mailto opens the email app.
            if (url.startsWith("mailto:?subject")) {
                homeFragment.singletonFunction.shareMessage(
                    "via_mail_invite",
                    url.removePrefix("mailto:?subject=")
                )
            } else {
                homeFragment.openEmailApp(url)
            }
            return true
        }

        if (url.startsWith("tel:")) {
            // ACTION_DIAL only pre-fills the dialer and does not place the call.
            val intent = Intent(Intent.ACTION_DIAL, url.toUri())
            homeFragment.startActivity(intent)
            return true
        }

        // The payment-URL check runs before the raw scheme check, so a URL matching both goes to
        // openUPIPayment rather than the chooser.
        if (ValidationClass.checkPaymentUrls(url)) {
            homeFragment.singletonFunction.openUPIPayment(url)
            return true  // Prevent WebView from loading this URL
        }

        if (url.startsWith("upi:/")) {
            homeFragment.singletonFunction.openUPIPaymentChooser(url)
            return true
        }

        // Images and PDFs go to an external browser. Otherwise the WebView loads the URL itself
        // only when it is not a social-media URL and passes the HTTPS check. Everything else is
        // swallowed.
        if (ValidationClass.checkImageContains(url) || url.endsWith(".pdf")) {
            homeFragment.singletonFunction.openBrowser(url)
            return true
        } else if (!ValidationClass.checkSocialMediaUrls(url) && ValidationClass.checkSecuritiesHTTPS(
                url
            )
        ) {
            Log.d("ccc", "00else")
            return false
        } else {
            return true
        }
    }


    /**
     * Each real page start first hides the download alert and runs the endpoint check. Base-URL
     * pages then reset login flags and may forward a user id. Blocked URLs and other external
     * pages change the design instead. All of this runs only while isUrlChanged is false.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The WebView is made visible on every page start, including blank pages.
        homeFragment.binding.wvWhatsapp.visibility = View.VISIBLE

        Log.d("WebViewUrl", "Page loaded started: $url")
        Log.d("WebView", "Loaded URL: ${MyApplication.BASE_URL}")

        url?.let {
            if (it != "about:blank") {
                with(ExternalCSS) { webView.hideDownloadAlertDialogPage() }
                // The result of checkEndPoints for the starting URL is passed straight to
                // checkFunBaseUrl.
                homeFragment.checkFunBaseUrl(homeFragment.checkEndPoints(it))

                if (!homeFragment.isUrlChanged) {
                    if (it.startsWith(MyApplication.BASE_URL)) {
                        Log.d("WebViewUrl", "BASE_URL")
                        // The auth callback is excluded so that the login flags stay set while a
                        // login round trip returns to the base URL.
                        if (!it.contains(MyApplication.BASE_URL + "/auth/callback")) {
                            Log.d("WebViewUrl", "Base 001")
                            homeFragment.check = false
                            homeFragment.isLoginCheckFB = false
                            homeFragment.googleIsLogin = 0
                            with(ExternalCSS) { webView.removeDownloadOptionCSS() }
                            homeFragment.updateDesign(
                                false,
                                "Home Page",
                                false
                            )

                            if (it.contains("?uid=") || it.startsWith(MyApplication.BASE_URL + "/?redirecting=") || it.contains(
                                    MyApplication.BASE_URL + "/?q="
                                )
                            ) {
                                Log.d("WebViewUrl", "Base 0011")
                                // The uid query parameter wins, then the q form, then the
                                // redirecting form. For example, BASE_URL + "/?q=abc" split on
                                // BASE_URL + "/?q=" gives ["", "abc"], and last() yields "abc".
                                val userID = when {
                                    it.contains("?uid=") -> homeFragment.getUidFromUrl(it).orEmpty()
                                    it.contains(MyApplication.BASE_URL + "/?q=") -> it.split(
                                        MyApplication.BASE_URL + "/?q="
                                    ).last()

                                    else -> it.split(MyApplication.BASE_URL + "/?redirecting=").last()
                                }
                                Log.d("UserID", "UserID: $userID")

                                // The user id is passed on only once per session
                                if (homeFragment.checkLoggInState == 0) {
                                    homeFragment.mainViewModel.passUserIdFromBaseUrl(userID)
                                    homeFragment.checkLoggInState += 1
                                    Log.d("WebViewUrl", "Base 00111")
                                } else {
                                    Log.d("WebViewUrl", "Base 00112")
                                }
                            } else {
                                Log.d("WebViewUrl", "Base 0012")
                            }

                        } else {
                            Log.d("WebViewUrl", "Base 002")
                        }


                        // Social-login URLs forward their uid on every page start. They bypass the
                        // checkLoggInState gate and also apply to callback URLs.
                        homeFragment.getUidFromUrl(it)?.let { uid ->
                            if (it.contains("social_login")) {
                                homeFragment.mainViewModel.passUserIdFromBaseUrl(uid)
                            }
                        }
                    } else if (ValidationClass.blockExternalNavigationUrl(it)) {
                        Log.d("WebViewUrl", "blockExternalNavigationUrl")
                        homeFragment.updateDesign(false, "Blocked URL", false)
                    } else {
                        Log.d("lllll", "blockExternalNavigationUrl :B  " + MyApplication.BASE_URL)
                        Log.d(
                            "lllll",
                            "blockExternalNavigationUrl :W  " + homeFragment.binding.wvWhatsapp.url
                        )


                        // Known domains sharing the root domain of the page currently shown
                        val validDomain = MainActivity.checkListOfDomains.filter {
                            // If the shown URL is null, the right-hand side is null, so no listed
                            // domain whose root name is non-null matches.
                            ValidationClass.getRootDomainName(it) ==
                                    homeFragment.binding.wvWhatsapp.url?.let { shownUrl ->
                                        ValidationClass.getRootDomainName(
                                            shownUrl
                                        )
                                    }
                        }
                        // With no matching known domain, the external page gets the alternate
                        // design, and the third argument is true only on first login.
                        if (validDomain.isEmpty()) {
                            if (homeFragment.checkIsFirstLogin) {
                                homeFragment.updateDesign(true, "First login", true)
                            } else {
                                homeFragment.updateDesign(true, "Else part", false)
                            }
                        } else {
                            if (it.contains("affiliate")) {
                                if (homeFragment.checkIsFirstLogin) {
                                    homeFragment.updateDesign(true, "Affiliate page", true)
                                } else {
                                    homeFragment.updateDesign(true, "Affiliate page", false)
                                }
                            }
                            Log.d("lllll", "blockExternalNavigationUrl :D  " + validDomain)

                            MyApplication.BASE_URL =
                                "https://" + ValidationClass.getRootDomainName(validDomain.first()) + ".com"

                            Log.d(
                                "lllll",
                                "blockExternalNavigationUrl :DDD  " + MyApplication.BASE_URL
                            )

                        }

                    }
                } else {
                    // Once the URL has changed, domain validation is left to checkValidDomains and
                    // none of the design or login handling above runs.
                    homeFragment.checkValidDomains()
                    Log.d("WebViewUrl", "else")
                }
            } else {
                Log.d("WebViewUrl", "URL is blank: $it")
                // A blank page still gets a design update, so the screen never keeps the state of
                // the previous page.
                homeFragment.updateDesign(false, "Empty Page", false)
            }
        }
    }

    /**
     * The scripts are reinjected after every load because each new document drops whatever was
     * injected into the previous one. The device-type cookie is also set on every page.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        url?.let {
            homeFragment.currentUrl.value = it  // Store current URL
            with(ExternalCSS) {
                webView.removeDownloadOptionCSS()
                webView.getButtonColor()
                webView.monitorAndHideScreen()
                webView.checkLogoutClickAction()
                webView.setDeviceTypeCookie("MOBILE_ANDROID")
            }

            // Some game hosts get extra hiding or cleanup scripts on top of the common set.
            if (it.startsWith("https://games.vivogaming.com/")) {
                with(ExternalCSS) { webView.monitorAndHideScreenGamesVIVOGame() }
            }
            if (it.contains("https://mobilegames")) {
                with(ExternalCSS) { webView.monitorAndHideScreenGames() }
            }
            if (it.contains("https://static.live88.io/")) {
                with(ExternalCSS) { webView.monitorAndHideScreenGamesLive88() }
            }
            if (it.contains("https://cachedownload-new-swisscur.twogameslink.com/")) {
                with(ExternalCSS) { webView.monitorAndHideScreenGamesPlayTech() }
            }
            if (it.contains("https://casinofloor.livesolutions.im/")) {
                with(ExternalCSS) { webView.removeEmptyVideoIfNoSource() }
            }

            Log.d("WebViewUrl", "Page loaded successfully: $it")

            // The configured navigation is shown last, after all injections for the page have been
            // started.
            homeFragment.funShowConfigNavigation()
        }
    }

    /**
     * WebResourceError and this overload exist only from API 23. The callback fires for every
     * failed request, subresources included.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        Log.d(
            "onReceivedError",
            "Page Error: ${error?.description}, ${error?.errorCode}"
        )
        when (error?.errorCode) {
            // Unsupported schemes, host lookup failures and timeouts are ignored
            WebViewClient.ERROR_UNSUPPORTED_SCHEME, WebViewClient.ERROR_HOST_LOOKUP -> {
            }

            // A connection error clears pathViaNotification, but only when the flag is set and no
            // network is available. A connection error with a working network leaves the flag
            // untouched.
            WebViewClient.ERROR_CONNECT -> {
                if (!CheckNetworkStatus().isNetworkAvailable(homeFragment.requireActivity()) &&
                    MainActivity.pathViaNotification
                ) {
                    MainActivity.pathViaNotification = false
                }

            }

            WebViewClient.ERROR_TIMEOUT -> {
            }

            else -> {
                // Any other error code is only logged.
                Log.d("tttttt", "No network: ${error?.errorCode}")

            }
        }

    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // data is an InputStream, so the log shows the stream object and not the response body.
        Log.d("onReceivedHttpError", "onReceivedHttpError: ${errorResponse?.data}")
    }


}
