/*
 * Builds HomeFragment's WebView clients, the collectors it runs over stored settings and the view
 * model, and suspend helpers that fetch allowed domains and save settings. The pieces feed each
 * other through DataStore. For example, saveNewBaseUrl stores an address, then baseUrlCollector
 * sets BASE_URL and asks the view model to reload. saveConfigPageNeeded likewise reaches
 * configPageCollector.
 */
package com.fenravel.coreapps.ui.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.fenravel.coreapps.MyApplication
import com.fenravel.coreapps.model.getDomain.GetDomainRequest
import com.fenravel.coreapps.storage.DataStore
import com.fenravel.coreapps.ui.activity.MainActivity
import com.fenravel.coreapps.utils.AppFlowType
import com.fenravel.coreapps.utils.StringConstants.API_CALL_LOG
import com.fenravel.coreapps.utils.network.ApiService
import kotlinx.coroutines.flow.FlowCollector

/*
 * The pieces HomeFragment starts: its WebView's clients, the collectors of stored settings and
 * the work it hands to coroutines.
 */

internal fun webViewClientFor(fragment: HomeFragment, webView: WebView): WebViewClient =
    HomeWebViewClient(fragment, webView)

/** Hands the page's file requests to the fragment's picker. */
internal fun webChromeClientFor(fragment: HomeFragment, webView: WebView): WebChromeClient =
    object : WebChromeClient() {
        // Returns whatever the fragment's handler returns. In WebChromeClient's contract, true
        // means filePathCallback will be called later.
        override fun onShowFileChooser(
            view: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean = fragment.handleFileChooser(filePathCallback, fileChooserParams)
    }

/**
 * The login pop-up's client: the overlay shows while a page loads. Once the login comes back to
 * the site, the pop-up closes and the home WebView loads that page.
 */
internal fun childWebViewClient(progressBar: View, fragment: HomeFragment): WebViewClient =
    object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            progressBar.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            // Any other page, including the sign-in provider's own, loads in the pop-up as usual.
            if (url == null || !url.startsWith(MyApplication.BASE_URL)) return false
            fragment.dialog?.dismiss()
            // Returning true stops the pop-up from loading the address itself, since the home
            // WebView now has it.
            fragment.binding.wvWhatsapp.loadUrl(url)
            return true
        }
    }

/** Puts the brand's allowed domains in MainActivity.checkListOfDomains. */
internal suspend fun apiCallRequest() {
    // appFlowType always gives GET_DOMAIN_FLOW, so the call goes ahead.
    if (MyApplication().appFlowType() != AppFlowType.GET_DOMAIN_FLOW) return
    // An HTTP error status or a failed connection lands in the catch. It is logged under
    // API_CALL_LOG, and checkListOfDomains stays as it was.
    try {
        val response = ApiService.create().getDomain(
            GetDomainRequest(MyApplication.BRAND, MyApplication.BRAND_ID, "MOBILE_ANDROID")
        )
        MainActivity.checkListOfDomains = response.allowed_domains
        Log.d(API_CALL_LOG, "Allowed domains: ${response.allowed_domains}")
    } catch (e: Exception) {
        Log.e(API_CALL_LOG, "getDomain failed: ${e.message}")
    }
}

/** The first page landed on another origin: it becomes the stored base URL. */
internal suspend fun saveNewBaseUrl(autoURL: String) {
    DataStore.saveBaseUrl(autoURL)
}

internal suspend fun saveConfigPageNeeded() {
    DataStore.saveConfigPageIfNeeded(true)
}

internal suspend fun saveNotificationDate(date: String) {
    DataStore.saveCurrentDateIfNotificationDenied(date)
}

internal suspend fun saveNotificationGranted() {
    DataStore.saveCurrentDateIfNotificationDenied(null)
}

internal fun HomeFragment.clearSessionOnLogout() {
    clearWebViewData(binding.wvWhatsapp)
    // The next login's user id is passed on again
    checkLoggInState = 0
}

internal suspend fun HomeFragment.collectProgressBarStatus() {
    // A StateFlow never completes, so this suspends until the caller's coroutine is cancelled.
    // Only the on flag is kept, as 1 or 0; progress is dropped.
    viewModel.progressBarStatus.collect { isProgressBarOn = if (it.isProgressBarOn) 1 else 0 }
}

/**
 * The date is stored before shouldShowAlert runs so the check reads it. requireContext throws if
 * the fragment is detached when a value arrives.
 */
internal fun currentDateCollector(fragment: HomeFragment): suspend (String?) -> Unit = { date ->
    fragment.lastSavedDateForNotificationPermission = date
    fragment.shouldShowAlert(fragment.requireContext())
}

/**
 * A null color keeps the last one.
 */
internal fun themeColorCollector(fragment: HomeFragment): suspend (String?) -> Unit = { color ->
    if (color != null) HomeFragment.appThemeColor = color
}

/** A stored base URL other than the current one replaces it, and the WebView loads it. */
internal fun baseUrlCollector(fragment: HomeFragment) = FlowCollector<String?> { url ->
    if (url != null && url != MyApplication.BASE_URL) {
        // Equal values are skipped, so the stored address sent again at each collection does not
        // reload the page once BASE_URL already matches it.
        MyApplication.BASE_URL = url
        fragment.viewModel.reloadWebView.value = url
    }
}

/**
 * The flag is false while unset. It both records the state and shows or hides the settings header.
 */
internal fun configPageCollector(fragment: HomeFragment) = FlowCollector<Boolean> { isNeeded ->
    fragment.isConfigGenerateEnabled = isNeeded
    fragment.binding.lytSettingHeader.isVisible = isNeeded
}

internal fun isFirstLoginCollector(fragment: HomeFragment) = FlowCollector<Boolean> {
    fragment.checkIsFirstLogin = it
}
