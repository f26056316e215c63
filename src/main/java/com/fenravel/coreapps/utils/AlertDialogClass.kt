/*
 * Shows a dialog that offers to open the app's notification settings. Each call builds and shows a
 * new dialog.
 */
package com.fenravel.coreapps.utils

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog

class AlertDialogClass(private val activity: Activity) {

    /** Asks to turn notifications on; the positive button opens the app's notification settings. */
    fun openNotificationAlert() {
        // The settings action with the package extra opens this app's own notification page. The
        // negative button has no listener, so it only dismisses.
        AlertDialog.Builder(activity)
            .setTitle("Turn on notifications")
            .setMessage("Notifications are off. Turn them on to hear about your account and offers.")
            .setPositiveButton("Open settings") { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                )
            }
            .setNegativeButton("Not now", null)
            .show()
    }
}
