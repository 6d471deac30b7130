/*
 * Waits a fixed delay after boot, locked boot, quick-boot power-on or a package update, then
 * starts MainActivity and WatchdogService. onReceive holds the broadcast open with goAsync, posts
 * the start to the main looper, and finishes the broadcast in a finally block once startApp
 * returns or throws. startApp starts the activity first. If anything outside the watchdog block
 * throws, scheduleAppStart sets an alarm one second ahead that opens MainActivity. A watchdog
 * failure is only logged and never triggers that alarm.
 */
package com.gardetra.tv.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.gardetra.tv.MainActivity
import com.gardetra.tv.service.watchdog.WatchdogService
import timber.log.Timber

/**
 * Starta la app automaticamente dopo il boot del dispositivo.
 */
class BootReceiver : BroadcastReceiver() {

    /**
     * Delay before launching after boot, in milliseconds; posted on the main looper rather than
     * run inline, with the broadcast held open by goAsync meanwhile.
     */
    companion object {
        // Delay prima di avviare l'app (ms)
        private const val BOOT_DELAY_MS = 5000L
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Timber.i("BootReceiver received action: $action")

        when (action) {
            // Any other action falls through the when and is ignored. Package-replaced is grouped
            // with the boot actions so the app comes back after an update.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON",
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                Timber.i("=== Boot/Update completed, starting Light Screens ===")

                // Usa Handler per ritardare l'avvio dell'app dopo il boot; goAsync keeps the
                // broadcast, and with it the process, alive until the start has run
                val pendingResult = goAsync()
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        startApp(context)
                    } finally {
                        // In finally so the pending result is released even if startApp lets
                        // something escape; otherwise the broadcast would stay open.
                        pendingResult.finish()
                    }
                }, BOOT_DELAY_MS)
            }
        }
    }

    private fun startApp(context: Context) {
        try {
            Timber.i("Starting Light Screens app after boot...")

            // Avvia MainActivity
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                // Required because the context is not an Activity, so there is no existing task to
                // launch into.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Combined with NEW_TASK, this clears any task already holding MainActivity, so
                // the activity starts as its root.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
            }
            context.startActivity(mainIntent)
            Timber.i("✓ MainActivity started")

            // Avvia WatchdogService
            try {
                val watchdogIntent = Intent(context, WatchdogService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O, starting a service in the background needs the foreground
                    // variant. The platform then expects the service to call startForeground
                    // shortly after.
                    context.startForegroundService(watchdogIntent)
                } else {
                    context.startService(watchdogIntent)
                }
                Timber.i("✓ WatchdogService started")
            } catch (e: Exception) {
                // A separate catch keeps a watchdog failure from reaching the outer catch, so the
                // alarm fallback runs only for activity-start failures.
                Timber.e(e, "Failed to start WatchdogService")
            }

            Timber.i("=== Light Screens boot startup complete ===")
        } catch (e: Exception) {
            Timber.e(e, "Failed to start app on boot")
            // Prova alternativa con AlarmManager se l'avvio diretto fallisce
            scheduleAppStart(context)
        }
    }

    private fun scheduleAppStart(context: Context) {
        try {
            Timber.i("Using AlarmManager fallback to start app...")

            val intent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, repeated fallbacks reuse one
            // PendingIntent and the newest alarm replaces the older one. Newer Android versions
            // require an explicit mutability flag.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Elapsed realtime counts from boot, including sleep, and the WAKEUP type wakes the
            // device. For example, at elapsedRealtime 60000 the alarm fires at 61000.
            alarmManager.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000,
                pendingIntent
            )
            Timber.i("✓ AlarmManager scheduled app start")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManager fallback also failed")
        }
    }
}
