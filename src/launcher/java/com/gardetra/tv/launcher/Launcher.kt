package com.gardetra.tv.launcher

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gardetra.stub.StubServer
import com.gardetra.tv.MainActivity
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

/**
 * Starts the app as a person meets it, with Robolectric as its host: the stub server, then the real
 * GardeTraApplication and MainActivity on a 1280x720 TV screen. It does the host's part and no
 * more: keeps the clock and loopers running, delivers input and shows the screen as PNG files.
 * Actions, one a line, come from the file named by the first argument, or from standard input:
 * wait MS | click TEXT | type TEXT | key NAME | shot FILE.png | the stub's operator commands
 * (push CHANNEL EVENT DATA, ping, error CODE, drop, reload, channels). Lines starting with # are
 * skipped.
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        args.firstOrNull()?.takeIf { it != "-" }?.let { System.setProperty("launcher.actions", File(it).absolutePath) }
        val result = JUnitCore().run(Request.method(Session::class.java, "run"))
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    class Session {
        @get:Rule
        val compose = createEmptyComposeRule()

        @Test
        fun run() {
            val stub = StubServer(Paths.get("stubs/data/sample.json"))
            stub.start(443, 6001)
            prepareDevice()
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            val actions = System.getProperty("launcher.actions")?.let { File(it).readLines().asSequence() }
                ?: System.`in`.bufferedReader().lineSequence()
            try {
                for (line in actions.map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }) {
                    println("> $line")
                    val (verb, rest) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
                    when (verb) {
                        "wait" -> advance(rest.toLong())
                        "click" -> node(rest).performClick()
                        "type" -> compose.onNode(hasSetTextAction()).performTextInput(rest)
                        "key" -> scenario.onActivity { press(it, rest) }
                        "shot" -> scenario.onActivity { shot(it, File(rest)) }
                        else -> println(stub.command(line))
                    }
                    advance(100)
                }
            } finally {
                scenario.close()
                stub.close()
            }
        }

        /** A disk with room for downloads and a network with internet access. */
        private fun prepareDevice() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            ShadowStatFs.registerStats(context.filesDir, 1_000_000, 1_000_000, 1_000_000)
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val internet = ShadowNetworkCapabilities.newInstance()
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        }

        /** Runs the app's clock for [ms] in 50 ms steps, giving its background work real time too. */
        private fun advance(ms: Long) {
            repeat((ms / 50).toInt().coerceAtLeast(1)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                compose.mainClock.advanceTimeBy(50)
                Thread.sleep(20)
            }
        }

        /** The first node showing [text], waited for up to 30 s of the app's time. */
        private fun node(text: String) = run {
            val until = SystemClock.uptimeMillis() + 30_000
            while (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
                check(SystemClock.uptimeMillis() < until) { "no \"$text\" on screen" }
                advance(100)
            }
            compose.onAllNodesWithText(text).onFirst()
        }

        private fun press(activity: MainActivity, name: String) {
            val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }

        private fun shot(activity: MainActivity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.absoluteFile.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote ${file.path}")
        }
    }
}
