package com.gardetra.tv

import androidx.test.core.app.ApplicationProvider
import com.gardetra.stub.StubServer
import java.nio.file.Paths
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowStatFs

/**
 * Starts the stub server (stubs/) on 443 and 6001 from the sample data for one test, and gives the
 * app's device a disk with room for downloads.
 */
class StubRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer(Paths.get("../stubs/data/sample.json"))
        server.start(443, 6001)
        if (System.getenv("APPLOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out
            if (timber.log.Timber.treeCount == 0) timber.log.Timber.plant(timber.log.Timber.DebugTree())
        }
        val files = ApplicationProvider.getApplicationContext<android.content.Context>().filesDir
        ShadowStatFs.registerStats(files, 1_000_000, 1_000_000, 1_000_000)
    }

    override fun after() {
        server.close()
    }
}
