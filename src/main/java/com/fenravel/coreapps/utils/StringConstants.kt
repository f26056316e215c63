/*
 * Holds the string keys, URL prefixes, paths and user-agent strings that the app's utilities
 * share. The via_ keys are the platform values that SingletonFunction.shareMessage switches on,
 * and several of the URL constants supply its browser fallbacks. Entries built from
 * MyApplication.BASE_URL are plain vals, not const, so they are evaluated once when the object is
 * first initialised.
 */
package com.fenravel.coreapps.utils

import com.fenravel.coreapps.MyApplication

object StringConstants {
    // Basic default url
    val HOME_URL = MyApplication.BASE_URL

    // Application User Agent

    const val USER_AGENT_KEY =
        "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.6312.99 Mobile Safari/537.36"
    const val USER_AGENT_KEY_ACTIVE_TEST =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

    // Links built on the base url
    val FACEBOOK_REDIRECT = MyApplication.BASE_URL + "/redirect/facebook"
    /**
     * Appends "/app-download" straight after BASE_URL, so a base ending in a slash yields a double
     * slash.
     */
    val APP_DOWNLOAD = MyApplication.BASE_URL + "/app-download"

    //Types Of APP Working Links
    const val FACEBOOK_URL = "https://www.facebook.com/"
    /**
     * shareMessage appends a screen name or "intent/tweet?text=" directly to this value, so the
     * trailing slash is what separates host and path.
     */
    const val TWITTER_URL = "https://twitter.com/"
    const val SNAP_CHAT_URL = "https://www.snapchat.com/"
    const val WHATSAPP_URL = "https://api.whatsapp.com/"
    const val WHATSAPP_INVITE = "whatsapp://send"
    const val YOUTUBE_URL = "https://www.youtube.com/"
    const val YOUTUBE_URL_M = "https://m.youtube.com/"
    const val BLOGSPOT = "https://brandblog.example/"
    /**
     * A username or "share/url?url=" is joined straight onto this value, so it keeps its trailing
     * slash.
     */
    const val TELEGRAM_URL = "https://t.me/"
    /**
     * Removed as an exact prefix in the Quora branch, so links with any other host form are not
     * shortened.
     */
    const val QUORA_URL = "https://www.quora.com/"
    const val INSTAGRAM_URL = "https://www.instagram.com/"
    const val X_URL = "https://x.com/"
    const val PINTEREST_URL = "https://in.pinterest.com/"
    const val PINTEREST_WWW_URL = "https://www.pinterest.com/"
    const val TUMBLR_URL = "https://www.tumblr.com/"
    const val THREADS_URL = "https://www.threads.com/"
    /**
     * Same text as TUMBLR_URL; shareMessage uses this one as the fallback page.
     */
    const val TUMBLR = "https://www.tumblr.com/"
    const val EMAIL_URL ="mailto:"
    const val TELEPHONE_NUMBER ="tel:"

    //FOR MANAGE UPI APPS
    const val UPI_PATH = "upi:/"
    const val G_PAY_PATH = "gpay:/"
    const val PHONEPE_PATH = "phonepe:/"
    const val PAYTM_PATH = "paytmmp:/"
    /**
     * Ends in "link=", so the target URL is appended as the parameter value.
     */
    const val LOAD_IMAGE_PATH = "redirectUrl/rUrl?link="

    //Open Modules Constants
    const val MESSAGE_OPEN_INVITE = "via_message_invite"
    const val WHATSAPP_OPEN_INVITE = "via_whatsapp_invite"
    const val FACEBOOK_OPEN = "via_facebook"
    const val FACEBOOK_INVITE = "via_facebook_invite"
    const val TWEETER_OPEN_PAGE = "via_twitter_open_page"
    const val TWEETER_INVITE_LINK = "via_twitter"
    const val TELEGRAM_OPEN_MSG = "via_telegram_with_msg"
    const val TELEGRAM_OPEN_SHARE = "via_telegram_share"
    const val QUORA_OPEN = "via_quora_open"
    const val MAIL_OPEN_INVITE = "via_mail_invite"
    const val TUMBLR_OPEN_MSG = "via_tumblr_msg"
    const val TUMBLR_OPEN = "via_tumblr_open"
    const val SNAPCHAT_OPEN = "via_snapchat"
    const val THREADS_OPEN = "via_threads"
    const val BLOGGER_OPEN_MSG = "via_blogger_msg"
    const val SKYPE_OPEN_MSG = "via_skype_msg"
    const val FACEBOOK = "facebook.com"
    const val HTTPS = "https://"
    const val HTTP = "http://"
    const val WWW = "www."
    const val BLANK_WEB_PAGE = "about:blank"

    const val FACEBOOK_CRIC_MATCH = "facebook.com/"

    //API_CALL_LOG Constant Constant String
    const val API_CALL_LOG = "API_CALL_LOG"

    //New Page Url Path
    const val ACCOUNT_CALLBACK = "/auth/callback"
    const val GOOGLE_URL = "https://accounts.google.com/"
    /**
     * These query fragments end in "=" so that a value can be appended directly.
     */
    const val Q_ID = "/?q="
    const val U_ID = "?uid="
    const val REDIRECT_ID = "?redirecting="
    const val REDIRECT_FACEBOOK = "/auth/facebook"
    const val PAYMENT_URL = "https://app.truelayerpayments.com/"
    const val STIPE_PAY = "https://stipepay.com/pg/"

    //File Extension Names
    const val PNG = ".png"
    const val JPG = ".jpg"
    const val JPEG = ".jpeg"
    const val WEBP = ".webp"
    const val PDF = ".pdf"
    /**
     * Ends in "url=", so a document address is appended to view it through the embedded viewer.
     */
    const val PDF_VIEW_PATH = "https://docs.google.com/gview?embedded=true&url="

    //Other Notification String Constant

    const val NOTIFICATION_TYPE = "notification"


    //  Live88 Base Url
    const val LIVE_88_BASE_URL = "https://static.live88.io/"

    const val VIVO_BASE_URL = "https://games.vivogaming.com/"

    const val PLAY_TECH_BASE_URL = "https://cachedownload-new-swisscur.twogameslink.com/"

    const val LIVE_SOLUTIONS_BASE_URL = "https://casinofloor.livesolutions.im/"

    const val X_PG_BASE_URL = "https://mobilegames"

    //Offline WebView Links
    const val MENU_ICON = "file:///android_asset/HamburgerMenu.html"
    val LOGIN_PAGE_LOCAL_FILE = "file:///android_asset/LoginPage.html"

   //app url path
    const val CASINO_URL = "live-casino"
    const val EXCH_URL = "exchange"
    const val SPORTS_URL = "sportsbook/highlight"
    const val SLOTS_URL = "slots"

}
