/*
 * Runs the app against a local HTTP server that answers getDomain. It checks that start-up fills
 * the allowed domains with the right request, and that a failed or refused call is only logged.
 * Each test points API_BASE_URL at the server and restores it afterwards.
 */
package com.fenravel.coreapps

import com.fenravel.coreapps.ui.activity.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class BrandDomainsTest {
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    private val requests = mutableListOf<String>()
    /**
     * The status the handler answers with; a test sets 404 to make the call fail.
     */
    private var status = 200
    private val defaultApiUrl = MyApplication.API_BASE_URL

    @Before
    fun setUp() {
        resetAppState()
        server.createContext("/getDomain") { exchange ->
            requests += exchange.requestBody.readBytes().decodeToString()
            val body = """{"allowed_domains":["https://www.fenravel.com","https://www.fenravelplay.com"],
                "base_url":"https://www.fenravel.com","brand_name":"Fenravel","domain_id":"101",
                "fav_icon":"","loader":"","logo":""}""".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The address ends in a slash, as Retrofit needs to resolve the relative getDomain path.
        MyApplication.API_BASE_URL = "http://localhost:${server.address.port}/"
    }

    @After
    fun tearDown() {
        server.stop(0)
        MyApplication.API_BASE_URL = defaultApiUrl
    }

    @Test
    fun startFillsTheBrandsAllowedDomains() {
        launchApp()
        waitUntil { MainActivity.checkListOfDomains.isNotEmpty() }

        assertEquals(listOf("https://www.fenravel.com", "https://www.fenravelplay.com"), MainActivity.checkListOfDomains)
        val request = requests.single()
        // The JSON body carries the brand, its id and the device type that apiCallRequest sends.
        assertTrue(request, request.contains("\"brand\":\"fenravel\"") && request.contains("\"brand_id\":\"1\""))
        assertTrue(request, request.contains("\"device_type\":\"MOBILE_ANDROID\""))
    }

    @Test
    fun failedCallLeavesTheListAndTheAppGoesOn() {
        MainActivity.checkListOfDomains = listOf("https://www.fenravel.com")
        status = 404
        var fragment = launchApp().get().homeFragment()
        // A 404 reaches apiCallRequest's catch, which logs one failure line.
        waitUntil { ShadowLog.getLogsForTag("API_CALL_LOG").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("API_CALL_LOG").single().msg.startsWith("getDomain failed"))

        // With the server stopped, the next launch's call cannot connect, which gives a second
        // failure log.
        server.stop(0)
        fragment = launchApp().get().homeFragment()
        waitUntil { ShadowLog.getLogsForTag("API_CALL_LOG").size == 2 }

        // Both failures leave the preset list, and the WebView still loaded the site.
        assertEquals(listOf("https://www.fenravel.com"), MainActivity.checkListOfDomains)
        assertEquals(SITE, shadowOf(fragment.binding.wvWhatsapp).lastLoadedUrl)
    }
}
