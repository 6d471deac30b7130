/*
 * Tests kiosk mode around reconfiguration. While the display runs, MainActivity keeps the screen
 * on and holds lock task mode; the back-press dialog turns both off, and Cancel restores them.
 * Reconfigure clears the saved configuration, starts MainActivity again, finishes the current one
 * and calls System.exit. permitLockTask lets the app lock its task before each test, and
 * withoutExit turns the exit into an exception the test can inspect.
 */
package com.gardetra.tv

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.core.config.AppConfig
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReconfigureKioskJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 2)
    val app = ConfiguredApp()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun permitLockTask() {
        // Robolectric's device policy shadow makes the activity's component the device owner,
        // which allows the package to be added to the lock task list.
        val admin = ComponentName(context, MainActivity::class.java)
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        shadowOf(dpm).setDeviceOwner(admin)
        dpm.setLockTaskPackages(admin, arrayOf(context.packageName))
    }

    private fun kioskOn(activity: MainActivity): Boolean {
        // Both signs of kiosk mode must agree; the keep-screen-on flag is returned as the answer.
        val keepOn = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        val locked = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).lockTaskModeState !=
            ActivityManager.LOCK_TASK_MODE_NONE
        assertEquals(keepOn, locked)
        return keepOn
    }

    @Test
    fun backOpensReconfigureWithKioskOffCancelRestoresItReconfigureStartsOnboarding() {
        app.launch(11)
        awaitMain(stepMs = 100, compose = compose) { app.current() == 101 }
        assertTrue(kioskOn(app.activity))

        app.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("Reconfigure Screen?")
        assertFalse(kioskOn(app.activity))
        // The Reconfigure button must get focus when the dialog opens; the check repeats until it
        // does.
        awaitMain(stepMs = 50, compose = compose) { runCatching { compose.onNodeWithText("Reconfigure").assertIsFocused() }.isSuccess }

        compose.onNodeWithText("Cancel").performClick()
        compose.waitUntil { compose.onAllNodesWithTextCount("Reconfigure Screen?") == 0 }
        assertTrue(kioskOn(app.activity))

        app.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForText("Reconfigure Screen?")
        // The click action is called directly on the test thread, so the exit inside it throws
        // here, and runCatching keeps that exception for the checks below.
        val exit = runCatching { withoutExit { compose.onNodeWithText("Reconfigure").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!() } }.exceptionOrNull()
        // The cause chain is walked because ExitBlocked may arrive wrapped in another exception.
        assertTrue("the app asked to exit: $exit", generateSequence(exit) { it.cause }.any { it is ExitBlocked })
        // Before exiting, the configuration is cleared and MainActivity is started again.
        assertFalse(AppConfig(context).isConfigured)
        val restart = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun onboardingRunsWithKioskModeOff() {
        // Started with no configuration, the app opens onboarding.
        val activity = app.start()
        compose.waitForText("Enter Subdomain")
        assertFalse(kioskOn(activity))
    }

    private class ExitBlocked : SecurityException("System.exit blocked by the test")

    /** Runs [block] with System.exit turned into an [ExitBlocked] exception. */
    @Suppress("DEPRECATION", "removal")
    private fun <T> withoutExit(block: () -> T): T {
        /**
         * The previous manager is restored in finally, even when block throws.
         */
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitBlocked()
            // Every other permission check passes, so only the exit is blocked.
            override fun checkPermission(perm: Permission) = Unit
        })
        try {
            return block()
        } finally {
            System.setSecurityManager(previous)
        }
    }
}
