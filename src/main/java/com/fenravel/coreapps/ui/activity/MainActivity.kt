/*
 * Sets up the screen and the shared CommonViewModel, and turns a launching intent's data into the
 * page to open. It also watches the default network and asks for the notification permission.
 * Network changes reach the view model by postValue, since the callback runs off the main thread.
 * A refused permission is stored as a date in DataStore.
 */
package com.fenravel.coreapps.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fenravel.coreapps.R
import com.fenravel.coreapps.storage.DataStore
import com.fenravel.coreapps.ui.fragment.saveNotificationDate
import com.fenravel.coreapps.utils.network.CheckNetworkStatus
import com.fenravel.coreapps.viewModel.CommonViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Hosts HomeFragment through res/xml/nav_graph.xml and posts the activity's events (network
 * changes, a notification's link) to CommonViewModel.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        // The next page load is the first one, so checkFunBaseUrl compares it with BASE_URL
        var onPageFirstLoad = true
        /**
         * apiCallRequest fills this with the brand's allowed domains, and a failed call leaves the
         * old list. Companion fields outlive the activity and are shared across the process.
         */
        var checkListOfDomains: List<String> = emptyList()
        var validDomain = false
        /**
         * Set true in onCreate when the launching intent carries data.
         */
        var pathViaNotification = false
    }

    private lateinit var viewModel: CommonViewModel
    private lateinit var connectivityManager: ConnectivityManager

    // Android reports the network present at registration too; only a change is posted
    private var isOnline = false
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            if (!isOnline) viewModel.isNetworkAvailable.postValue(true)
            isOnline = true
        }

        override fun onLost(network: Network) {
            isOnline = false
            viewModel.isNetworkAvailable.postValue(false)
        }
    }

    // A denial stores today's date unless one is stored, so the reminder counts from the first
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) lifecycleScope.launch {
                // first() reads the stored date once. A non-null value means an earlier denial
                // already started the count.
                if (DataStore.getCurrentDateIfNotificationDenied().first() == null) {
                    saveNotificationDate(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        viewModel = ViewModelProvider(this)[CommonViewModel::class.java]

        // A notification's tap starts the activity with the page to open as its data
        intent.data?.let {
            pathViaNotification = true
            // Set with value rather than postValue, because onCreate runs on the main thread.
            viewModel.setOneSignalUrl.value = it.toString()
        }

        connectivityManager = getSystemService(ConnectivityManager::class.java)
        // isOnline is seeded before registering, so the first onAvailable for the present network
        // posts nothing. Starting online gives isOnline true and no post. Starting offline posts
        // true once a network arrives.
        isOnline = CheckNetworkStatus().isNetworkAvailable(this)
        connectivityManager.registerDefaultNetworkCallback(networkCallback)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The launcher is a field, so it is registered before the activity starts, as the
            // result API requires. From Android 13 this permission must be asked for at run time.
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onDestroy() {
        // Unregistered first, so no further network changes are posted once the activity is going
        // away.
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }
}
