package com.gardetra.tv.util

import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import timber.log.Timber

/**
 * Kiosk mode of the activity: full screen, screen kept on and, where the device permits it for
 * this package, lock task.
 */
class KioskModeManager(private val activity: Activity) {

    private val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val devicePolicyManager = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    fun enableKioskMode() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        insetsController().apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        if (devicePolicyManager.isLockTaskPermitted(activity.packageName) &&
            activityManager.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_NONE
        ) {
            activity.startLockTask()
        }
        Timber.i("Kiosk mode enabled")
    }

    fun disableKioskMode() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        insetsController().show(WindowInsetsCompat.Type.systemBars())
        if (activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
            activity.stopLockTask()
        }
        Timber.i("Kiosk mode disabled")
    }

    private fun insetsController() =
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
}
