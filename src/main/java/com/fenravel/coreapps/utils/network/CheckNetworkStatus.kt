/*
 * Tells, once and at call time, whether the device's active network is connected.
 */
package com.fenravel.coreapps.utils.network

import android.content.Context
import android.net.ConnectivityManager

class CheckNetworkStatus {
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // No active network gives null, so the result is false.
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
