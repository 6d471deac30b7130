package com.gardetra.tv

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import com.gardetra.stub.StubServer
import com.google.gson.JsonObject
import java.nio.file.Paths
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

/**
 * Starts the stub server (stubs/) on 443 and 6001 from the sample data for one test, and gives the
 * app's device a disk with room for downloads and a network with internet access.
 */
class StubRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer(Paths.get("../stubs/data/sample.json"))
        // Fixed ports, so nothing else in the process may hold 443 or 6001 while a test runs.
        server.start(443, 6001)
        // Without the reset, the loader built for an earlier test's app would be reused.
        Coil.reset() // Coil keeps one loader per process: this test's app builds its own
        val context = ApplicationProvider.getApplicationContext<Context>()
        // One million blocks total, free and available, so a free-space check before downloading
        // passes.
        ShadowStatFs.registerStats(context.filesDir, 1_000_000, 1_000_000, 1_000_000)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Marks the active network as having internet, so a connectivity check before syncing
        // passes.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    override fun after() {
        // Runs after ConfiguredApp's after(), because this rule has the lower order and is the
        // outer one.
        server.close()
    }

    /** The sample's "demo" subdomain as the stub serves it; tests change it in place. */
    fun site(): JsonObject = server.data().getAsJsonObject("subdomains").getAsJsonObject("demo")

    /** Screen [index] of branch [branch] (0-based) in the sample: (0, 0) is screen 11. */
    fun screen(branch: Int, index: Int): JsonObject =
        site().getAsJsonArray("branches")[branch].asJsonObject.getAsJsonArray("screens")[index].asJsonObject
}
