/*
 * Tests the app's realtime socket against the StubRule server: events on per-screen and per-media
 * channels, ping replies, reconnection after drops and errors, and the connection states the
 * client reports. Each test first launches screen 11 and waits until the first image shows and the
 * server sees all four expected subscriptions. watchingStates records the client's connection
 * states through a background collector, so a test can compare the exact sequence after provoking
 * the server.
 */
package com.gardetra.tv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.data.remote.websocket.WebSocketClient
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RealtimeJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 2)
    val app = ConfiguredApp()

    /**
     * The names combine the subdomain, the event and the screen or media id. Screen 11 is expected
     * to subscribe to these four.
     */
    private val channels = listOf("demo-update-screen-11", "demo-hide-screen-11", "demo-update-media-101", "demo-update-media-103")

    private fun connectedAndSubscribed() {
        app.launch(11)
        awaitMain(stepMs = 100, compose = compose) { app.current() == 101 && stub.server.channels().containsAll(channels) }
    }

    /** Runs [block] with the app's socket client and the states it emits from now on, its current one first. */
    private fun watchingStates(block: (WebSocketClient, List<WebSocketClient.ConnectionState>) -> Unit) {
        val client = app.activity.webSocketClient
        val seen = Collections.synchronizedList(mutableListOf<WebSocketClient.ConnectionState>())
        // The collector runs on a background dispatcher and appends to a synchronized list, since
        // the test thread reads that list while it grows.
        val watch = CoroutineScope(Dispatchers.Default).launch { client.connectionState.collect { seen += it } }
        try {
            block(client, seen)
        } finally {
            // Cancelled so the collector does not outlive the block.
            watch.cancel()
        }
    }

    @Test
    fun screenEventSyncsTheDisplayToTheChangedMedia() {
        connectedAndSubscribed()
        // The new item copies item 0's fields under a new id and order, with a file that
        // downloads.
        val added = stub.screen(0, 0).getAsJsonArray("media")[0].asJsonObject.deepCopy()
        added.addProperty("media_id", 109)
        added.addProperty("display_order", 4)
        added.addProperty("file", "orange.png")
        stub.screen(0, 0).getAsJsonArray("media").add(added)

        // The push is expected to report 1.
        assertEquals(1, stub.server.push("demo-update-screen-11", "demo-update-screen", "{}"))
        // After the event, the display's state must hold 109 as playable, and the client then
        // subscribes to that media's own channel.
        awaitMain(stepMs = 100, compose = compose) { app.success?.screen?.mediaItems?.any { it.id == 109 && it.isPlayable } == true }
        assertTrue(stub.server.channels().contains("demo-update-media-109"))
    }

    @Test
    fun hideEventForThisScreenTogglesTheOverlayAndOtherScreensAreIgnored() {
        connectedAndSubscribed()
        // An event naming screen 12 on this screen's channel must leave screen 11 visible for the
        // next 3 s.
        stub.server.push("demo-hide-screen-11", "demo-hide-screen", """{"screenId":12,"hidden":true}""")
        holdMain(3_000, compose) { app.success?.isHidden == false }

        // The stub's flag is changed along with each event, so the server's data agrees with what
        // the event says.
        stub.screen(0, 0).addProperty("is_hidden", 1)
        stub.server.push("demo-hide-screen-11", "demo-hide-screen", """{"screenId":11,"hidden":true}""")
        awaitMain(stepMs = 100, compose = compose) { app.success?.isHidden == true }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Restaurant Logo").fetchSemanticsNodes().isNotEmpty() }

        stub.screen(0, 0).addProperty("is_hidden", 0)
        stub.server.push("demo-hide-screen-11", "demo-hide-screen", """{"screenId":11,"hidden":false}""")
        awaitMain(stepMs = 100, compose = compose) { app.success?.isHidden == false }
    }

    @Test
    fun serverPingIsAnswered() {
        connectedAndSubscribed()
        stub.server.ping()
        // Exactly one pong comes back for the one ping.
        awaitMain { stub.server.pongs() == 1 }
    }

    @Test
    fun droppedConnectionReconnectsAndSubscribesAgain() {
        connectedAndSubscribed()
        // The server's count of opened connections before the drop; a higher count later proves a
        // new socket.
        val opened = stub.server.opened()
        stub.server.drop()
        awaitMain(timeoutMs = 20_000, stepMs = 100, compose = compose) {
            stub.server.opened() > opened && stub.server.channels().containsAll(channels)
        }
    }

    @Test
    fun replacedSocketClosingLateLeavesTheNewConnectionAlone() {
        connectedAndSubscribed()
        watchingStates { client, seen ->
            stub.server.delayCloses(3_000)
            client.forceReconnect()
            // The old socket's close comes at 3 s; a reconnect it set off would follow 2 to 2.5 s later
            val end = System.currentTimeMillis() + 8_000
            // 8 s covers the 3 s close plus a reconnect of up to 2.5 s, with margin.
            awaitMain { System.currentTimeMillis() > end }
            val connected = WebSocketClient.ConnectionState.Connected
            // Exactly one Disconnected between two Connected: the late close must neither report a
            // second drop nor start another reconnect.
            assertEquals(listOf(connected, WebSocketClient.ConnectionState.Disconnected, connected), seen.toList())
            assertTrue(client.isConnected)
        }
    }

    @Test
    fun pusherErrorsInThe4000RangeReconnectOthersDoNot() {
        connectedAndSubscribed()
        watchingStates { client, seen ->
            stub.server.error(4200, "over quota")
            // After two seconds there is still no new state, so error 4200 left the connection as
            // it was.
            Thread.sleep(2_000)
            assertEquals(listOf(WebSocketClient.ConnectionState.Connected), seen.toList())

            // Error 4001 must report this Error state, then reconnect and subscribe to every
            // channel again.
            stub.server.error(4001, "app disabled")
            awaitMain(timeoutMs = 20_000) {
                seen.contains(WebSocketClient.ConnectionState.Error("Connection dead - reconnecting")) &&
                    seen.last() == WebSocketClient.ConnectionState.Connected && stub.server.channels().containsAll(channels)
            }
        }
    }
}
