/*
 * Helpers shared by the Robolectric tests. They reset the static state the app keeps across tests,
 * launch MainActivity through the package's launcher intent, find its HomeFragment and advance the
 * main looper. They also fake web requests, installed packages and an offline network.
 * resetAppState must run before each launch because these statics persist in the sandbox, and
 * StartedAppTest does both in its @Before. waitUntil and startedActivity are how tests observe
 * work that finishes later or opens other screens.
 */
package com.fenravel.coreapps

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.net.ConnectivityManager
import android.os.Looper
import com.fenravel.coreapps.ui.activity.MainActivity
import com.fenravel.coreapps.ui.fragment.HomeFragment
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Also the base URL every test starts from, so home-page loads are compared against it.
 */
const val SITE = "https://www.fenravel.com"

/** Resets the app's static state, which outlives a test in Robolectric's sandbox. */
fun resetAppState() {
    MyApplication.BASE_URL = SITE
    // Kept on so that the next page start is treated as the first load.
    MainActivity.onPageFirstLoad = true
    MainActivity.checkListOfDomains = emptyList()
    MainActivity.validDomain = false
    MainActivity.pathViaNotification = false
}

/** A test of the started app: each test begins from a fresh launcher start. */
abstract class StartedAppTest {
    lateinit var activity: MainActivity
    lateinit var fragment: HomeFragment

    @Before
    fun startApp() {
        resetAppState()
        start()
    }

    fun start() {
        activity = launchApp().get()
        fragment = activity.homeFragment()
    }
}

/** Starts the app as Android does: the launcher intent of the app's package. */
fun launchApp(intent: Intent? = null): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    val launch = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    // Runs what the launch posted to the main looper before the controller is returned.
    idleMain()
    // The start's own requests, such as the notification permission's, are not a job's
    while (startedActivity() != null) continue
    return controller
}

/**
 * The home screen is the first child fragment of the primary navigation fragment, the navigation
 * host.
 */
fun MainActivity.homeFragment(): HomeFragment =
    supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first() as HomeFragment

fun idleMain(duration: Duration = Duration.ZERO) {
    shadowOf(Looper.getMainLooper()).idleFor(duration)
}

/** Runs the main looper until the condition holds, for work that other threads hand back. */
fun waitUntil(condition: () -> Boolean) {
    // Ten seconds of wall time, after which check throws IllegalStateException with this message.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        // Sleeps so that background threads can post their results, then runs those results on the
        // main looper.
        Thread.sleep(20)
        idleMain()
    }
}

/**
 * A main-frame GET with a user gesture and no redirect, built for calling shouldOverrideUrlLoading
 * directly.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Registers a bare package so that the package manager reports it as installed.
 */
fun installApp(packageName: String) {
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().also { it.packageName = packageName })
}

/** The activity a job started last, or null; each call takes one off the list. */
fun startedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun setOffline() {
    val context = RuntimeEnvironment.getApplication()
    // Leaves no active network; the offline start test shows this is read as no connection.
    shadowOf(context.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
}
