/*
 * Runs the main screen, a WebView that loads MyApplication.BASE_URL, and links it to the host
 * activity, the shared view models, DataStore flows and native app intents. onViewCreated sets the
 * order: dependencies are created, then observers and collectors start, the file-picker launcher
 * is registered, the WebView is set up and loaded, and click and back handlers are attached.
 * Shared state lives in static fields such as MyApplication.BASE_URL and
 * MainActivity.onPageFirstLoad, which several methods read and rewrite, and in the currentUrl
 * LiveData that the back handler reads. Links from the page are sent out to mail, chat, social and
 * browser apps, and each route has a fallback when no app handles the intent.
 */
package com.fenravel.coreapps.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.fenravel.coreapps.MyApplication
import com.fenravel.coreapps.R
import com.fenravel.coreapps.databinding.FragmentHomeBinding
import com.fenravel.coreapps.model.CheckBaseUrlDetails
import com.fenravel.coreapps.model.HeaderProgressBarModel
import com.fenravel.coreapps.model.PaymentStatusModel
import com.fenravel.coreapps.storage.DataStore
import com.fenravel.coreapps.ui.activity.AppConfigActivity
import com.fenravel.coreapps.ui.activity.MainActivity
import com.fenravel.coreapps.utils.AlertDialogClass
import com.fenravel.coreapps.utils.AppFlowType
import com.fenravel.coreapps.utils.ExtensionFunClass
import com.fenravel.coreapps.utils.ExternalCSS
import com.fenravel.coreapps.utils.PaymentStatus
import com.fenravel.coreapps.utils.SingletonFunction
import com.fenravel.coreapps.utils.ValidationClass
import com.fenravel.coreapps.utils.network.CheckNetworkStatus
import com.fenravel.coreapps.viewModel.CommonViewModel
import com.fenravel.coreapps.viewModel.mainActivity.MainActivityViewModel
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class HomeFragment : Fragment() {
    /**
     * Inflated in onCreateView; because it is lateinit, reading it before then throws.
     */
    internal lateinit var binding: FragmentHomeBinding

    private val TAG = "HomeFragment"

    /**
     * Pending WebView file-chooser callback, at most one at a time; the picker result or
     * handleFileChooser answers it and then clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * When true, onResume reloads BASE_URL and sets this back to false.
     */
    private var isCustomTabActive = false
    internal lateinit var viewModel: CommonViewModel
    private lateinit var navController: NavController
    /**
     * Last URL recorded for the page; handleOnBackPressed falls back to BASE_URL while this has no
     * value.
     */
    internal val currentUrl = MutableLiveData<String>()
    internal lateinit var singletonFunction: SingletonFunction
    /**
     * Latest value sent by receiveInputValue2, which is written from the JavaScript bridge thread.
     */
    private var paymentAmountEntered = ""
    private var isStoppedManually: Boolean = false

    internal var check = false
    internal var checkIsFirstLogin = false
    internal var checkLoggInState = 0
    internal var googleIsLogin = 0
    internal var isConfigGenerateEnabled = false
    /**
     * When true, openSocialMediaApp falls back to loading the URL in the main WebView instead of
     * the browser.
     */
    internal var isLoginCheckFB = false

    internal var isProgressBarOn = 0

    /**
     * Timer coroutine from startProgressBar; each start replaces it and stopAndResetProgressBar
     * cancels it.
     */
    private var job: Job? = null

    private lateinit var alertDialogClass: AlertDialogClass


    /**
     * Kept in the companion, so a single value is shared by every HomeFragment instance.
     */
    companion object {
        var appThemeColor = ""
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first because the later steps use viewModel, navController and
        // alertDialogClass, which are lateinit. init registers the picker launcher here, before
        // the fragment reaches STARTED, which registerForActivityResult requires.
        setUpDeclarations(view)
        setUpObservers()
        apiCall()
        init()
        webViewDeclaration()
        setUpOnClickActions()
        onBackPressAction()
    }

    private fun apiCall() {
        // Runs apiCallRequest on IO in a standalone scope, so destroying the view does not cancel
        // it.
        CoroutineScope(Dispatchers.IO).launch {
            apiCallRequest()
        }
        // Tapping btnBack sends a JavaScript call into the current page rather than navigating.
        binding.btnBack.setOnClickListener {
            binding.wvWhatsapp.evaluateJavascript("setDeviceType('MOBILE_ANDROID')", null)
        }
    }

    /**
     * To attach WebView with proper configurations.
     * Set up WebViewClient and WebChromeClient.
     */
    private fun webViewDeclaration() {
        val checkNetworkStatus = CheckNetworkStatus()
        if (checkNetworkStatus.isNetworkAvailable(requireContext())) {
            // Posts the header progress state before the page starts loading.
            viewModel.getProgressBarStatus(HeaderProgressBarModel(true, 0))

            CoroutineScope(Dispatchers.Main).launch {
                val myWebView: WebView = binding.wvWhatsapp
                with(ExtensionFunClass) { myWebView.webViewDeclarationSetUp() }
                // Exposes WebAppInterface to page scripts under the name AndroidInterface.
                myWebView.addJavascriptInterface(WebAppInterface(), "AndroidInterface")

                Log.d("FirstLoad", "Fragment")
                myWebView.loadUrl(MyApplication.BASE_URL)
                startProgressBar()

                myWebView.webViewClient = webViewClientFor(this@HomeFragment, myWebView)
                myWebView.webChromeClient = webChromeClientFor(this@HomeFragment, myWebView)
            }
        } else {
            // While offline the WebView is left unloaded, and this flag makes the next load go
            // through the first-load branch of checkFunBaseUrl.
            MainActivity.onPageFirstLoad = true
            binding.lytNoInternet.isVisible = true
        }
    }

    internal fun checkValidDomains() {
        MainActivity.checkListOfDomains.map {
            Log.d("AllDomainNames", ValidationClass.getRootDomainName(it))
        }

        val matchingDomain = MainActivity.checkListOfDomains.filter { domainUrl ->
            ValidationClass.getRootDomainName(domainUrl) == binding.wvWhatsapp.url?.let {
                ValidationClass.getRootDomainName(it)
            }
        }
        if (matchingDomain.isNotEmpty()) {
            MainActivity.validDomain = true
            MyApplication.BASE_URL =
                "https://www." + ValidationClass.getRootDomainName(matchingDomain.first()) + ".com"

            updateDesign(false, "Empty Page", false)
        } else {
            Log.d("AllDomainNames", binding.wvWhatsapp.url.toString())

            if (binding.wvWhatsapp.url != "about:blank") {
                MainActivity.validDomain = false
            }

        }
    }

    internal fun checkEndPoints(url: String): String {
        val uri = url.toUri()
        return "${uri.scheme}://${uri.host}"
    }

    internal fun funShowConfigNavigation() {
        binding.lytSettingHeader.isGone = true
    }

    /**
     * Throttles toasts by showing one only when more than 2000 ms have passed since the last:
     * calls at 0 ms and 1500 ms give one toast, and a call at 2500 ms gives a second.
     */
    private fun showNetworkToast(message: String) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastToastTime > 2000) {
            Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
            lastToastTime = currentTime
        }
    }

    private var lastToastTime = 0L

    /**
     * The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
     */
    private fun onBackPressAction() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                init {
                    // Each page that finishes loading takes back presses in again
                    currentUrl.observe(viewLifecycleOwner) { isEnabled = true }
                }

                // On the landing destination the task is finished, and the checks below still run
                // in the same call. With the offline layout showing, the activity finishes, and on
                // the base URL the task is finished. On any other page the WebView steps back;
                // with no history left it reloads BASE_URL and disables itself, so the next press
                // goes to the next handler.
                override fun handleOnBackPressed() {
                    val currentUrl = currentUrl.value ?: MyApplication.BASE_URL
                    Log.d("OnBackPressed", currentUrl)
                    if (navController.currentDestination?.id == R.id.landingScreenFragment) {
                        requireActivity().finishAffinity()
                    }
                    if (binding.lytNoInternet.isVisible) {
                        requireActivity().finish()
                    } else {
                        if (currentUrl != MyApplication.BASE_URL && currentUrl != "${MyApplication.BASE_URL}/") {
                            if (binding.wvWhatsapp.canGoBack()) {
                                binding.wvWhatsapp.goBack()
                                if (binding.wvWhatsapp.url != MyApplication.BASE_URL) {
                                    // Requires the WebView to still have a URL after goBack; a
                                    // null URL throws here.
                                    if (binding.wvWhatsapp.url!!.startsWith(MyApplication.BASE_URL)) {
                                        Log.d("OnBackPressed", "ooooooo")
                                    } else {
                                        Log.d("OnBackPressed", "Hhhhhhhh")
                                    }
                                } else {
                                    Log.d("OnBackPressed", "Hhhhhhhh")
                                }
                                Log.d("OnBackPressed", "Home")
                            } else {
                                binding.wvWhatsapp.clearHistory()
                                binding.wvWhatsapp.loadUrl(MyApplication.BASE_URL)
                                Log.d("OnBackPressed", "Finished")
                                // Once disabled, this callback stops intercepting back presses
                                // until the next page finishes loading. Until then presses go to
                                // the next handler in the dispatcher.
                                this.isEnabled = false
                            }
                        } else {
                            requireActivity().finishAffinity()
                        }
                    }

                }
            })
    }

    private fun setUpObservers() {

        viewLifecycleOwner.lifecycleScope.launch {
            // All collectors run in viewLifecycleOwner.lifecycleScope and stop with the view.
            // collectLatest cancels work on a value when a newer value arrives, while the config,
            // base URL and first-login flows below use collect, which handles each value in turn.
            DataStore.getCurrentDateIfNotificationDenied().collectLatest(currentDateCollector(this@HomeFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            ExternalCSS.getThemeColor.collectLatest(themeColorCollector(this@HomeFragment))
        }

        viewModel.isVersionUpdateRequired.observe(viewLifecycleOwner) { isVersionUpdateRequired ->
            if (isVersionUpdateRequired != null) {
                // Any non-null value, true or false, stops the progress timer.
                stopAndResetProgressBar()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            DataStore.getConfigPageIfNeeded().collect(configPageCollector(this@HomeFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            DataStore.getBaseUrl().collect(baseUrlCollector(this@HomeFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            collectProgressBarStatus()
        }

        /**
         * Reloads the WebView with the URL posted by the view model.
         */
        viewModel.reloadWebView.observe(viewLifecycleOwner) {
            Log.d("WebView", "Page loaded successfully: ${it}")
            binding.wvWhatsapp.loadUrl(it)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            DataStore.getIsFirstLogin().collect(isFirstLoginCollector(this@HomeFragment))
        }

        viewModel.isNetworkAvailable.observe(viewLifecycleOwner) { isAvailable ->
            if (isAvailable!!) {

                binding.wvWhatsapp.loadUrl(MyApplication.BASE_URL)
                webViewDeclaration()
            } else {
                Log.d("sssssssssssssssssssssssss", "sss")
                showNetworkToast("No Internet Connection. Please check your network and try again.")
            }
        }

        viewModel.setOneSignalUrl.observe(viewLifecycleOwner) {
            if (it != null) {
                // Loads a non-null URL after a fixed 3000 ms delay on the main looper.
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.wvWhatsapp.loadUrl(it)
                }, 3000)
            }
        }
    }

    private fun setUpOnClickActions() {
        binding.crdCloseApp.setOnClickListener {
            requireActivity().finishAffinity()
        }

        binding.tvConfigPage.setOnClickListener {
            // Saves the flag in a standalone IO scope, so the write is not tied to this screen,
            // which finish() closes right after the config activity starts.
            CoroutineScope(Dispatchers.IO).launch {
                saveConfigPageNeeded()
            }
            startActivity(Intent(requireActivity(), AppConfigActivity::class.java))
            requireActivity().finish()
        }

        binding.swInternet.setOnRefreshListener {
            // Clears the spinner at once; while offline nothing else happens and the no-internet
            // layout stays.
            binding.swInternet.isRefreshing = false
            val checkNetworkStatus = CheckNetworkStatus()
            if (checkNetworkStatus.isNetworkAvailable(requireActivity())) {
                binding.wvWhatsapp.clearHistory()
                binding.wvWhatsapp.loadUrl(MyApplication.BASE_URL)
                startProgressBar()
                binding.lytNoInternet.isGone = true
            }
        }

        binding.lytHeader.ivHeaderBack.setOnClickListener {
            binding.wvWhatsapp.loadUrl(MyApplication.BASE_URL)
        }
    }

    private fun setUpDeclarations(view: View) {
        // Scoped to the activity, so other fragments of the same activity share this
        // CommonViewModel instance.
        viewModel = ViewModelProvider(requireActivity())[CommonViewModel::class.java]
        singletonFunction = SingletonFunction(requireActivity())
        navController = Navigation.findNavController(view)
        alertDialogClass = AlertDialogClass(requireActivity())
    }


    /**
     * Returns the WebView default user agent; if that throws, uses the http.agent system property,
     * and failing that a fixed placeholder.
     */
    private fun getDefaultBrowserUserAgent(context: Context): String {
        return try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            // Fallback to the system user agent
            System.getProperty("http.agent") ?: "Unknown User-Agent"
        }
    }


    /**
     * Also activity-scoped, and created through NewInstanceFactory, which needs a no-argument
     * constructor.
     */
    internal val mainViewModel: MainActivityViewModel by activityViewModels { ViewModelProvider.NewInstanceFactory() }
    var paymentStatusModel = PaymentStatusModel(false, PaymentStatus.NIL, "")
    private lateinit var filePickerLauncher: ActivityResultLauncher<Intent>

    /**
     * Registers the launcher that handleFileChooser starts. Several picked files arrive as
     * clipData and a single file as data; a cancel or an empty result gives null, which the
     * WebView takes as no selection. The callback is cleared afterwards, so each request is
     * answered only once.
     */
    private fun init() {
        filePickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (filePathCallback == null) return@registerForActivityResult // Guard against null callback

                var resultUris: Array<Uri>? = null
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // For multiple files
                    data?.clipData?.let { clipData ->
                        resultUris = Array(clipData.itemCount) { i ->
                            clipData.getItemAt(i).uri
                        }
                    } ?: run {
                        // For a single file
                        data?.data?.let { uri ->
                            resultUris = arrayOf(uri)
                        }
                    }
                }

                filePathCallback?.onReceiveValue(resultUris)
                filePathCallback = null // Reset the callback
            }
    }

    private fun showInternetIssueScreen(
        message: String,
        shouldRefresh: Boolean = true
    ) {
        // Hides the header through updateDesign and sets onPageFirstLoad, so the next load is
        // treated as a first load.
        updateDesign(false, "Error Page", false)
        MainActivity.onPageFirstLoad = true
    }

    /**
     * Set by checkFunBaseUrl when a first-loaded URL differs from BASE_URL, and reset when a load
     * matches BASE_URL again.
     */
    internal var isUrlChanged = false


    internal fun checkFunBaseUrl(autoURL: String) {
        Log.d(
            "CheckBaseUrl", CheckBaseUrlDetails(
                MyApplication.BASE_URL,
                autoURL
            ).toString()
        )

        if (MainActivity.onPageFirstLoad) {
            Log.d("WebViewUrl", "Page loaded started BASE_URL: ${MyApplication.BASE_URL}")
            Log.d("WebViewUrl", "Page loaded started autoURL: $autoURL")

            if (MyApplication.BASE_URL == autoURL) {
                //Same BaseUrl
                isUrlChanged = false
                Log.d(TAG, "BaseUrl is same.")
            } else {
                isUrlChanged = true
                Log.d(TAG, "BaseUrl is updated.")
                CoroutineScope(Dispatchers.IO).launch {
                    saveNewBaseUrl(autoURL)
                }
            }

            Handler(Looper.getMainLooper()).postDelayed({
                if (MyApplication().appFlowType() == AppFlowType.GET_DOMAIN_FLOW) {
                    checkValidDomains()
                }
            }, 3000)
            MainActivity.onPageFirstLoad = false
        } else {
            Log.d("WebViewUrl", "onPageFirstLoad: ${MainActivity.onPageFirstLoad}")
            if (MyApplication.BASE_URL == autoURL) {
                isUrlChanged = false
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Returning from a custom tab reloads BASE_URL once.
        if (isCustomTabActive) {
            binding.wvWhatsapp.loadUrl(MyApplication.BASE_URL)
            isCustomTabActive = false
        }

        val checkNetworkStatus = CheckNetworkStatus()
        // Online resumes do nothing here; offline resumes show the throttled toast.
        if (checkNetworkStatus.isNetworkAvailable(requireContext())) {

        } else {
            showNetworkToast("No Internet Connection. Please check your network and try again.")
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("monitor", "onPause")
    }

    // Function to extract UID from URL
    fun getUidFromUrl(url: String): String? {
        return try {
            val uri = Uri.parse(url)
            // Query param ?uid=...
            uri.getQueryParameter("uid")
        } catch (e: Exception) {
            null
        }
    }

    fun openChildWebViewDialog(url: String) {
        // Shows url in a separate full-screen dialog WebView with its own client, leaving the main
        // WebView untouched. Views stack in the order they are added to the root FrameLayout, so
        // the dim overlay covers the page and the close button sits above both.
        val childWebView = WebView(requireActivity()).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
        }

        // Progress bar overlay
        val progressBar = FrameLayout(requireContext()).apply {
            setBackgroundColor(0x99000000.toInt()) // semi-transparent black
            visibility = View.GONE // initially hidden
        }
        val spinner = ProgressBar(requireContext()).apply {
            isIndeterminate = true
            indeterminateDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
        }

        progressBar.addView(
            spinner,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )

        // Create a circular background close button
        val closeBtn = AppCompatImageButton(requireContext()).apply {
            setImageResource(R.drawable.img_add)
            rotation = 45f
            val circularDrawable = MaterialShapeDrawable().apply {
                shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(ShapeAppearanceModel.PILL).build()
                val color = ContextCompat.getColor(context, android.R.color.black)
                setTint(color)
            }
            background = circularDrawable
            // FrameLayout.LayoutParams takes raw pixels, so the 70 px button and 40 px margins
            // change apparent size with screen density.
            layoutParams = FrameLayout.LayoutParams(70, 70, Gravity.TOP or Gravity.END).apply {
                setMargins(40, 40, 40, 40)
            }
            setOnClickListener {
                // Reads the dialog field at click time, and the field is set further below before
                // the dialog is shown.
                dialog?.dismiss()
            }

            // Accessibility label for button
            contentDescription = "Close"
        }

        // Root FrameLayout
        val root = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            addView(childWebView)           // Add WebView first
            addView(progressBar)            // Add progress bar on top of WebView
            addView(closeBtn)               // Add close button last so it's on top
        }

        // Set WebViewClient to handle progress
        childWebView.webViewClient = childWebViewClient(progressBar, this)

        childWebView.loadUrl(url)

        // Dismissing the dialog destroys the child WebView; each later call builds a new WebView
        // and overwrites this field.
        dialog = Dialog(requireActivity()).apply {
            setContentView(root)
            setOnDismissListener { childWebView.destroy() }
        }
        // Make the dialog window full-screen
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.show()
    }

    /**
     * Most recent dialog from openChildWebViewDialog; null until the first call.
     */
    internal var dialog: Dialog? = null


    internal fun handleFileChooser(
        callback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams
    ): Boolean {
        // First answers any earlier pending request with null, so that page request is not left
        // waiting, then stores the new callback and opens the document picker. Returns true when
        // the picker launched; on failure it answers the callback with null, clears it and returns
        // false.
        Log.d("FileChooser", "File chooser triggered")
        filePathCallback?.onReceiveValue(null) // Cancel previous callback
        filePathCallback = callback

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(
                Intent.EXTRA_MIME_TYPES, arrayOf(
                    "image/*",            // JPEG, PNG, etc.
                    "application/pdf"     // PDF files
                )
            )
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true) // Allow multiple file selection
        }

        return try {
            filePickerLauncher.launch(intent)
            true
        } catch (e: Exception) {
            Log.e("FileChooser", "Error launching file picker: ${e.message}")
            filePathCallback?.onReceiveValue(null) // Reset on failure
            filePathCallback = null
            false
        }
    }


    fun updateDesign(
        isMenuVisible: Boolean,
        currentMediaState: String,
        isFirstLogin: Boolean
    ) {
        if (isMenuVisible) {
            binding.lytHeader.crdHeader.isGone = true
        } else {
            binding.lytHeader.crdHeader.isGone = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopAndResetProgressBar()
        binding.wvWhatsapp.apply {
            removeAllViews()
            destroy()
        }
    }

    /**
     * Opens the chat link for phoneNumber in that messaging app's package; if the app is missing,
     * ActivityNotFoundException sends the same link to singletonFunction.openBrowser.
     */
    fun openWhatsAppChat(phoneNumber: String) {
        val whatsappUrl = "https://wa.me/$phoneNumber"
        val whatsappIntent = Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl)).apply {
            setPackage("com.whatsapp")
        }
        try {
            requireActivity().startActivity(whatsappIntent)
        } catch (e: ActivityNotFoundException) {
            // Fallback to browser if WhatsApp is not installed
            singletonFunction.openBrowser(whatsappUrl)

        }
    }

    /**
     * emailUri becomes the ACTION_SENDTO data, usually a mailto: URI; when no app can handle it, a
     * toast is shown instead.
     */
    internal fun openEmailApp(emailUri: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = emailUri.toUri()
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            with(ExtensionFunClass) { requireContext().showToast("No email app found") }
        }
    }


    internal fun openSocialMediaApp(url: String, socialMediaBaseUrl: String) {
        // Every branch either assigns intent or returns, so intent is set before addFlags.
        lateinit var intent: Intent
        when (socialMediaBaseUrl) {
            "https://t.me/" -> {
                val tgDeepLink = "tg://resolve?domain=${
                    url.removePrefix(
                        "https://t.me/"
                    ).removeSuffix("/")
                }"
                intent = Intent(Intent.ACTION_VIEW).apply {
                    data = tgDeepLink.toUri()
                }
            }

            "https://www.youtube.com/", "https://m.youtube.com/" -> {
                intent = Intent(Intent.ACTION_VIEW, url.toUri()).apply {
                    setPackage("com.google.android.youtube")
                }
            }

            "https://www.instagram.com/" -> {
                val instaDeepLink = "instagram://user?username=${
                    url.removePrefix(
                        "https://www.instagram.com/"
                    ).removeSuffix("/")
                }"
                intent = Intent(Intent.ACTION_VIEW, instaDeepLink.toUri())
            }

            "https://in.pinterest.com/", "https://www.pinterest.com/" -> {
                val pathSegments = Uri.parse(url).pathSegments
                val username = pathSegments.firstOrNull()

                // pinterest://user/
                val pinterestDeepLink = "pinterest://user/${username?.trimEnd('/')}"
                intent = Intent(Intent.ACTION_VIEW, pinterestDeepLink.toUri())
            }

            "facebook.com/" -> {
                val fbDeepLink = "fb://profile/${url.substringAfter("facebook.com/").removeSuffix("/")}"
                intent = Intent(Intent.ACTION_VIEW).apply {
                    data = fbDeepLink.toUri()
                }
            }

            "https://x.com/" -> {
                val twitterDeepLink = "twitter://user?screen_name=${url.removePrefix("https://x.com/").removeSuffix("/")}"
                intent = Intent(Intent.ACTION_VIEW).apply {
                    data = twitterDeepLink.toUri()
                }
            }

            else -> return
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // A missing app raises an exception that is caught here. With isLoginCheckFB set, the
        // original URL opens in the main WebView; otherwise it goes to
        // singletonFunction.openBrowser, and for facebook URLs the progress timer is stopped
        // first.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            // fallback to browser if app not installed
            if (isLoginCheckFB) {
                binding.wvWhatsapp.loadUrl(url)
            } else {
                if (url.contains("facebook.com/")) {
                    stopAndResetProgressBar()
                    singletonFunction.openBrowser(url.toUri())
                    Log.d("monitor", "CustomTab")
                } else {
                    singletonFunction.openBrowser(url.toUri())
                }
            }
        }
    }

    /**
     * Cancels any running timer first, so at most one runs, then counts 25 one-second ticks on the
     * fragment lifecycleScope, logging each; it ends after about 25 s unless cancelled.
     * isStoppedManually is false while the timer runs and becomes true on stop.
     */
    internal fun startProgressBar() {
        stopAndResetProgressBar()
        job = lifecycleScope.launch {
            isStoppedManually = false
            for (i in 1..25) {
                delay(1000)
                Log.d("ProgressTimer", "Timer: $i")
            }
        }
    }

    internal fun stopAndResetProgressBar() {
        job?.cancel()
        isStoppedManually = true
    }

    /**
     * Removes only the session and remember-me cookies for the WebView's current URL and leaves
     * the others. Nothing happens if the WebView has no URL or no cookies. getCookie returns
     * name=value pairs split by semicolons, so a=1; remember_web_x=2 gives the name
     * remember_web_x, which is overwritten with an empty value and an expiry already in the past.
     */
    fun clearWebViewData(webView: WebView) {
        val cookieManager = CookieManager.getInstance()
        val url = webView.url ?: return // Ensure there's a valid URL

        val cookies = cookieManager.getCookie(url)
        Log.d("Cookies", "Before deletion: $cookies") // Print existing cookies

        if (cookies != null) {
            cookies.split(";").forEach { cookie ->
                val trimmedCookie = cookie.trim()

                // Delete specific session cookie
                if (trimmedCookie.startsWith("laravel_session=") || trimmedCookie.startsWith("remember_web_")) {
                    val cookieName = trimmedCookie.substringBefore("=")
                    Log.d("Deleting Cookie", cookieName)
                    cookieManager.setCookie(
                        url,
                        "$cookieName=; Expires=Thu, 01 Jan 1970 00:00:00 GMT"
                    )
                }
            }

            cookieManager.flush() // Ensure changes take effect
        }
    }

    /**
     * yyyy-MM-dd date string compared against today; shouldShowAlert does nothing while this is
     * null.
     */
    internal var lastSavedDateForNotificationPermission: String? = null


    /**
     * Shows the notification alert when notifications are off and at least two calendar days have
     * passed since the stored date, with both dates compared as local dates in the device zone. A
     * date saved two days ago gives daysBetween 2 and shows the alert; yesterday gives 1 and shows
     * nothing. After the alert is shown, today's date is saved, so the wait starts again. A stored
     * string that cannot be parsed makes parse throw.
     */
    fun shouldShowAlert(context: Context) {
        val isGranted = isNotificationPermissionGranted(context)
        if (isGranted.not()) {
            if (lastSavedDateForNotificationPermission != null) {
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val lastShownDate = format.parse(lastSavedDateForNotificationPermission!!)
                val today = Date()
                val zoneId = ZoneId.systemDefault()
                val lastShownLocal = lastShownDate!!.toInstant().atZone(zoneId).toLocalDate()
                val todayLocal = today.toInstant().atZone(zoneId).toLocalDate()
                val daysBetween = ChronoUnit.DAYS.between(lastShownLocal, todayLocal)

                Log.d(
                    "lastSavedDateForNotificationPermission",
                    "Today: $todayLocal"
                )
                Log.d("lastSavedDateForNotificationPermission", "days: $daysBetween")

                if (daysBetween >= 2) {
                    lifecycleScope.launch {
                        alertDialogClass.openNotificationAlert()
                        val todayDate = format.format(Date())
                        DataStore.saveCurrentDateIfNotificationDenied(todayDate)
                    }
                }
            }
        }
    }

    private fun isNotificationPermissionGranted(context: Context): Boolean {
        // On Android 13 and later this checks the POST_NOTIFICATIONS runtime permission. Earlier
        // versions check whether the app's notifications are enabled, and as a side effect save
        // today's date the first time they are found off with no date held, or save a granted flag
        // when they are on.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            val areEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            if (areEnabled.not()) {
                if (lastSavedDateForNotificationPermission == null) {
                    val today = SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    ).format(Date())
                    Log.d("lastSavedDateForNotificationPermission", "ddd: $today")
                    CoroutineScope(Dispatchers.IO).launch {
                        saveNotificationDate(today)
                    }
                }
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    saveNotificationGranted()
                }
            }
            areEnabled
        }
    }

    inner class WebAppInterface {
        /**
         * Strips one double quote from each end, so a value that arrives as "150" with its quotes
         * is stored as 150.
         */
        @JavascriptInterface
        fun receiveInputValue2(value: String) {

            // Process the received message
            val inputValue = value.removePrefix("\"").removeSuffix("\"")
            Log.d("InputWatcher", "ReceivedWatcher: $inputValue")

            Log.d("InputWatcher", "onValueChanged: $inputValue")
            paymentAmountEntered = inputValue
        }

        /**
         * lifecycleScope.launch moves clearSessionOnLogout onto the main dispatcher, because this
         * method is called off the main thread.
         */
        @JavascriptInterface
        fun onLogoutClicked() {
            Log.d("UserTokenOnResume", "Logout clicked!")
            lifecycleScope.launch {
                clearSessionOnLogout()
            }
        }
    }
}
