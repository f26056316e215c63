/*
 * Holds the app-wide site and API addresses and the brand values, and opens the settings store
 * when the process starts, before any screen can read it.
 */
package com.fenravel.coreapps

import android.app.Application
import com.fenravel.coreapps.storage.DataStore
import com.fenravel.coreapps.utils.AppFlowType
import com.fenravel.coreapps.utils.StringConstants

class MyApplication : Application() {

    companion object {
        // The brand's site: scheme and host, with no trailing slash
        var BASE_URL = "https://www.fenravel.com"

        // The brand's API; by default the stand-in of stubs/brand_server.py on this machine
        var API_BASE_URL = "http://localhost:8765/"
        const val BRAND = "fenravel"
        const val BRAND_ID = "1"
    }

    override fun onCreate() {
        super.onCreate()
        // This runs before any activity, so DataStore's lateinit store is set before a screen
        // reads it.
        DataStore.init(this)
    }

    fun appUserAgent(): String = StringConstants.USER_AGENT_KEY

    fun appFlowType(): AppFlowType = AppFlowType.GET_DOMAIN_FLOW
}
