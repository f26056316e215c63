/*
 * Runs JavaScript in a WebView's current page to hide or reshow elements, set cookies, pass values
 * back through JavaScript interfaces and read the header button colour, and loads small HTML pages
 * that show one image. Most calls fire a script and ignore its result. getButtonColor instead
 * converts the returned colour to hex and publishes it through getThemeColor, the only state held
 * here. Scripts live only as long as the page, so they must run again after each navigation.
 */
package com.fenravel.coreapps.utils

import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ExternalCSS {

    /**
     * Appends a style element whose !important rules hide .apk_hide and force the two show classes
     * to block or flex over the page's own rules. Each call adds another copy.
     */
    fun WebView.removeDownloadOptionCSS() {


        val js = """
            (function() {
                var style = document.createElement('style');    
                style.type = 'text/css';
                style.innerHTML = `.apk_hide { display: none !important; }
.apk_show_block { display: block !important; }
.apk_show_flex { display: flex !important; }`;
                document.head.appendChild(style);
            })(); 
        """.trimIndent()

        evaluateJavascript(js, null)
    }

    /**
     * Only defines a global setDeviceType function in the page. No cookie is set until something
     * calls it, and the function is gone after navigation.
     */
    fun WebView.injectCookiesDeviceType() {
        evaluateJavascript(
            """
            function setDeviceType(deviceType) {
                document.cookie = "device_type=" + deviceType + "; path=/";
            }
            """.trimIndent(), null
        )
    }

    /**
     * Sets both cookies for the loaded URL with path=/, covering every path on that host. Returns
     * early when no URL is loaded.
     */
    fun WebView.setDeviceTypeCookie(deviceType: String) {

        val currentUrl = this.url ?: return

        val cookieManager = CookieManager.getInstance()

        cookieManager.setCookie(currentUrl, "device_type=$deviceType; path=/")

        cookieManager.setCookie(currentUrl, "cookie_for_consent=1; path=/")

        // flush writes the cookies to persistent storage right away.
        cookieManager.flush()
    }

    /**
     * Forwards the value of the first element with all three classes to
     * AndroidBridge.receiveInputValue2, which needs a JavaScript interface of that name on this
     * WebView. Events catch typing, the 100 ms poll catches values set by script, which fire no
     * events, and one value is sent at once. Each call adds more listeners and another poll, so
     * values may be reported repeatedly.
     */
    fun WebView.getInputFieldValue() {
        // The leading javascript: parses as a statement label, so the function still runs.
        val js = """
            javascript:(function() {
                var element = document.querySelector('.depoAmountEnter.depo_amount.cls_instantAmt');
                if (!element) return;

                function notify() {
                    AndroidBridge.receiveInputValue2(element.value);
                }

                // Listen for user actions
                element.addEventListener('input', notify);
                element.addEventListener('change', notify);

                // Poll every 100ms as fallback (for programmatic updates)
                var lastValue = element.value;
                setInterval(function() {
                    if (element.value !== lastValue) {
                        lastValue = element.value;
                        notify();
                    }
                }, 100);

                // Initial send
                notify();
            })();
        """.trimIndent()

        evaluateJavascript(js, null)
    }


    /**
     * Last colour as #rrggbb. It stays null until the first rgb result and is kept when later
     * lookups fail.
     */
    private val _getThemeColor: MutableStateFlow<String?> = MutableStateFlow(null)
    var getThemeColor: StateFlow<String?> = _getThemeColor.asStateFlow()

    fun WebView.getButtonColor() {
        val js = """
        (function() {
            var btnPrimary = document.querySelector('.mobHeadBtnPrimary'); 
            var btnSecondary = document.querySelector('.headerDepositbox');
            var btn = btnPrimary || btnSecondary;
            if (btn) {
                var style = window.getComputedStyle(btn);
                return style.backgroundColor;
            } else {
                return "nil";
            }
        })();
    """.trimIndent()

        // The return value arrives JSON-encoded, so a colour string comes wrapped in quotes that
        // removeSurrounding strips.
        evaluateJavascript(js) { result ->
            val backgroundColor = result.removeSurrounding("\"")
            // Skips "nil". A transparent rgba(0, 0, 0, 0) still passes and becomes #000000.
            if (backgroundColor.startsWith("rgb")) {
                _getThemeColor.value = rgbToHex(backgroundColor)
                Log.d("WebViewColor", "BtnColorFromHTML: ${rgbToHex(backgroundColor)}")
            }

        }
    }

    /**
     * Example: "rgb(12, 34, 255)" becomes "#0c22ff", as does "rgba(12, 34, 255, 0.5)", whose alpha
     * is left out. Each channel is formatted as two lowercase hex digits.
     */
    private fun rgbToHex(rgb: String): String {
        val rgbValues = rgb.substringAfter("(").removeSuffix(")")
            .split(",")
            .take(3)
            .map { it.trim().toInt() }

        return String.format("#%02x%02x%02x", rgbValues[0], rgbValues[1], rgbValues[2])
    }


    /**
     * Shows one fixed image at full WebView width with its aspect ratio kept. The null base URL
     * loads the page as about:blank, so only absolute image URLs resolve.
     */
    fun WebView.setImageURL() {
        val html = """
            <html>
                <body style="margin:0;padding:0;text-align:center;">
                    <img src="https://media.example/Ticket_Image/67406AA62E05B.jpg" width="100%" height="auto"/>
                </body>
            </html>
        """.trimIndent()

        this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /**
     * Centres the image on a grey page, shrunk to fit the viewport without cropping. fileUrl must
     * be absolute because the base URL is null.
     */
    fun WebView.setImageURL(fileUrl: String) {
        // Escape the URL so it cannot break out of the src attribute
        val safeUrl = TextUtils.htmlEncode(fileUrl)
        val html = """
            <html>
                <head>
                    <style>
                        body {
                            display: flex;
                            justify-content: center;
                            align-items: center;
                            height: 100vh;
                            margin: 0;
                            padding: 0;
                            background-color: #f4f4f4;
                        }
                        img {
                            max-width: 100%;
                            max-height: 100%;
                            object-fit: contain;
                        }
                    </style>
                </head>
                <body>
                    <img src="$safeUrl" />
                </body>
            </html>
        """.trimIndent()

        this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }


    /**
     * Acts only when the page URL contains the literal in the check. It then polls every 500 ms
     * until .iphone-resizer elements exist and hides those present at that moment, so later ones
     * stay visible and the poll never ends if none appear.
     */
    fun WebView.monitorAndHideScreen() {
        val javascript = """
        (function() {
            if (window.location.href.includes("zilliongames")) {
                var checkInterval = setInterval(function() {
                    var elements = document.getElementsByClassName('iphone-resizer');
                    if (elements.length > 0) {
                        for (var i = 0; i < elements.length; i++) {
                            elements[i].style.display = 'none';
                        }
                        clearInterval(checkInterval); // hide once and stop
                    }
                }, 500); // check every 500ms
            }
        })();
    """.trimIndent()

        this.evaluateJavascript(javascript, null)
    }

    /**
     * Same poll, hide and stop pattern, on any page, for the element with id fullscreen-android.
     */
    fun WebView.monitorAndHideScreenGames() {
        val script = """
        (function() {
            var checkInterval = setInterval(function() {
                var element = document.getElementById('fullscreen-android');
                if (element) {
                    element.style.display = 'none';
                    clearInterval(checkInterval); // hide once and stop
                }
            }, 500);
        })();
    """.trimIndent()

        evaluateJavascript(script, null)
    }

    /**
     * getElementsByClassName splits its argument on whitespace, so this matches elements with both
     * the onSwipe and Android classes, and the extra spaces are ignored.
     */
    fun WebView.monitorAndHideScreenGamesLive88() {
        val script = """
        (function() {
            var checkInterval = setInterval(function() {
                    var elements = document.getElementsByClassName('onSwipe  Android ');
                    if (elements.length > 0) {
                        for (var i = 0; i < elements.length; i++) {
                            elements[i].style.display = 'none';
                        }
                        clearInterval(checkInterval); // hide once and stop
                    }
                }, 500);
        })();
    """.trimIndent()

        evaluateJavascript(script, null)
    }


    /**
     * Matches only elements carrying both listed classes.
     */
    fun WebView.monitorAndHideScreenGamesPlayTech() {
        val script = """
        (function() {
            var checkInterval = setInterval(function() {
                    var elements = document.getElementsByClassName('fullscreenify-root--aW2uF fullscreenify-root_enabled--jMApx');
                    if (elements.length > 0) {
                        for (var i = 0; i < elements.length; i++) {
                            elements[i].style.display = 'none';
                        }
                        clearInterval(checkInterval); // hide once and stop
                    }
                }, 500);
        })();
    """.trimIndent()

        evaluateJavascript(script, null)
    }

    /**
     * Hooks the first .logout-btn present at call time to AndroidInterface.onLogoutClicked, which
     * needs that JavaScript interface on this WebView. With no button, the optional chaining skips
     * silently, and repeat calls add duplicate handlers.
     */
    fun WebView.checkLogoutClickAction() {
         val js = """
            document.querySelector('.logout-btn')?.addEventListener('click', function() {
                AndroidInterface.onLogoutClicked();
            });
        """.trimIndent()

        this.evaluateJavascript(js, null)
    }

    /**
     * This interval never clears. Each second it re-hides #fullscreen-view with important
     * priority, overriding a plain display value the page sets again, and each call adds another
     * interval.
     */
    fun WebView.monitorAndHideScreenGamesVIVOGame() {
        val js = """
        (function() {
            setInterval(function() {
                var element = document.getElementById('fullscreen-view');
                if (element && element.style.display !== 'none') {
                    element.style.setProperty('display', 'none', 'important');
                }
            }, 1000); // Check every 1 second
        })();
    """.trimIndent()

        evaluateJavascript(js, null)
    }

    /**
     * Every 20 ms for the page's lifetime, hides each element with all three classes that has no
     * source child, including videos that use a src attribute. Hidden ones are never shown again.
     */
    fun WebView.removeEmptyVideoIfNoSource() {
        val js = """
            (function() {
            setInterval(function() {
            
                /*const videos = document.querySelectorAll("video");
                videos.forEach(function(video) {
                    if (video.querySelectorAll("source").length === 0) {
                        video.style.display = "none";
                    }
                });*/
                
                 const videos = document.querySelectorAll('.notClickable.video3d.sVideo');
            videos.forEach(video => {
              const hasSources = video.querySelectorAll('source').length > 0;
              if (!hasSources) {
                console.log('Hiding video without sources:', video);
                video.style.display = 'none';
              }
            });
            
            }, 20);
            
        })();
    """.trimIndent()

        evaluateJavascript(js, null)
    }

    /**
     * Clicks the first .clseBtnPar once, at once if loading is complete or else on window load.
     * Separately, it polls every 50 ms until .strEchApp_ovrlay elements exist, then hides them and
     * stops.
     */
    fun WebView.hideDownloadAlertDialogPage() {
        val js = """
        javascript:(function() {
           /**
            * To make click action based on class name 'clseBtnPar'
            */
            function clickButton() {
                var button = document.querySelector(".clseBtnPar"); 
                if (button) {
                    button.click();
                }
            }
            // Wait for DOM
            if (document.readyState === 'complete') {
                clickButton();
            } else {
                window.addEventListener('load', clickButton);
            }
            
            
           /**
            * To hide based on class name 'strEchApp_ovrlay'
            */
            var checkInterval = setInterval(function() {
                var elements = document.getElementsByClassName('strEchApp_ovrlay');
                if (elements.length > 0) {
                    for (var i = 0; i < elements.length; i++) {
                        elements[i].style.display = 'none';
                    }
                    clearInterval(checkInterval); // hide once and stop
                }
            }, 50);
            
        })();
    """.trimIndent()

        evaluateJavascript(js, null)
    }

    /**
     * Each video present at call time turns transparent and comes back after a fixed 2000 ms,
     * whatever its load state. Videos added later are untouched.
     */
    fun WebView.hideVideoUntilReady() {
        val js = """
        document.querySelectorAll('video').forEach(function(video) {
            video.style.opacity = '0';

            setTimeout(function() {
                video.style.opacity = '1';
            }, 2000);
        });
    """.trimIndent()

        this.evaluateJavascript(js, null)
    }



}
