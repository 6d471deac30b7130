/*
 * Maintains one Pusher-protocol WebSocket over OkHttp, turns incoming channel events into
 * SharedFlow streams, and keeps the link alive. connect() opens a socket whose listener sets
 * isConnected on open and starts the heartbeat and health loops. After the server's
 * connection_established message, it re-sends the channels recorded in pendingSubscriptions.
 * Failed sends, closes, pong timeouts, stale pongs and fatal Pusher errors all lead through
 * cleanup or forceReconnect to a new attempt, with scheduled retries using jittered exponential
 * backoff. A network monitor started in init reconnects when connectivity returns. isReconnecting
 * limits concurrent connect calls to one attempt, and shouldReconnect, set false only by
 * disconnect, stops automatic retries.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.Gson
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.data.remote.dto.MediaUpdateEvent
import com.gardetra.tv.data.remote.dto.ScreenHideEvent
import com.gardetra.tv.data.remote.dto.ScreenUpdateEvent
import com.gardetra.tv.util.NetworkMonitor
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

/**
 * One shared instance. Every monitor loop, delayed retry and flow emit runs as a coroutine in the
 * injected applicationScope, so cancelling that scope ends all of them.
 */
@Singleton
class WebSocketClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val appConfig: AppConfig,
    private val gson: Gson,
    private val networkMonitor: NetworkMonitor,
    private val applicationScope: CoroutineScope
) {
    /**
     * The current socket. Listener callbacks compare against it by reference to ignore events from
     * sockets that cleanup or forceReconnect already replaced. It is set to null whenever the
     * connection is torn down.
     */
    private var webSocket: WebSocket? = null
    /**
     * Set true only in onOpen. It is volatile because OkHttp listener threads and applicationScope
     * coroutines both read and write it.
     */
    @Volatile
    internal var isConnected = false

    /**
     * These flows have no replay and no buffer. With no collector, emit returns and the event is
     * lost; with collectors, emit suspends until each one takes the value.
     */
    private val _screenUpdates = MutableSharedFlow<ScreenUpdateEvent>()
    val screenUpdates: SharedFlow<ScreenUpdateEvent> = _screenUpdates.asSharedFlow()

    private val _mediaUpdates = MutableSharedFlow<MediaUpdateEvent>()
    val mediaUpdates: SharedFlow<MediaUpdateEvent> = _mediaUpdates.asSharedFlow()

    private val _screenHideEvents = MutableSharedFlow<ScreenHideEvent>()
    val screenHideEvents: SharedFlow<ScreenHideEvent> = _screenHideEvents.asSharedFlow()

    // Connection state - replays the latest state to new collectors
    internal val _connectionState = MutableSharedFlow<ConnectionState>(replay = 1)
    val connectionState: SharedFlow<ConnectionState> = _connectionState.asSharedFlow()

    /**
     * Channels for which a subscribe frame was sent on the current socket. forceReconnect and
     * restoreSubscriptions clear it, so a new socket subscribes again.
     */
    private val subscribedChannels = ConcurrentHashMap.newKeySet<String>()
    /**
     * Every channel any subscribeTo call asked for, kept across reconnects. Nothing in the class
     * removes entries, so restoreSubscriptions replays the whole set after each
     * connection_established.
     */
    private val pendingSubscriptions = ConcurrentHashMap.newKeySet<String>()

    private var heartbeatJob: Job? = null
    private var connectionHealthJob: Job? = null
    /**
     * Epoch millis of the last pong, seeded when a socket opens. Zero means no socket has opened
     * yet, and ensureConnected skips its staleness check in that case.
     */
    private val lastPongTime = AtomicLong(0)
    private val lastPingTime = AtomicLong(0)
    /**
     * True from the moment connect() claims an attempt until onOpen, onFailure, cleanup or
     * forceReconnect releases it. While it is true, further connect calls return at once.
     */
    private val isReconnecting = AtomicBoolean(false)
    private val isPendingPong = AtomicBoolean(false) // Track if waiting for pong

    /**
     * Counts scheduled retries and sets the backoff exponent. onOpen, cleanup and forceReconnect
     * reset it to zero.
     */
    internal var reconnectAttempts = 0
    @Volatile
    internal var shouldReconnect = true

    /**
     * Starting the monitor here means network collection begins as soon as the singleton is
     * created, before any explicit connect call.
     */
    init {
        // Monitor network for changes
        startNetworkStateMonitoring()
    }

    /**
     * Monitor network state changes and reconnect when network returns
     */
    private fun startNetworkStateMonitoring() {
        applicationScope.launch {
            // Retry the flow indefinitely so a transient error doesn't end
            // network monitoring.
            while (isActive) {
                try {
                    // If the upstream flow completes without an error, collect returns and the
                    // while loop subscribes again immediately, with no delay.
                    networkMonitor.isConnectedFlow.collect { isNetworkAvailable ->
                        Timber.i("Network state changed: ${if (isNetworkAvailable) "CONNECTED" else "DISCONNECTED"}")

                        // Only an "available" value while disconnected, with retries enabled,
                        // leads to a connect. An "unavailable" value while connected is only
                        // logged.
                        if (isNetworkAvailable && !isConnected && shouldReconnect) {
                            // Network restored - reconnect WebSocket
                            Timber.i("Network restored - attempting WebSocket reconnection")
                            delay(2000) // Wait a bit for network to stabilize
                            // Rechecked after the 2 s wait because onOpen or a scheduled retry may
                            // have connected in the meantime.
                            if (!isConnected && shouldReconnect) {
                                connect()
                            }
                        } else if (!isNetworkAvailable && isConnected) {
                            // Network lost - WebSocket will likely fail
                            Timber.w("Network lost - WebSocket connection will likely fail")
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrown so cancelling applicationScope ends the loop instead of being
                    // handled like a crash and retried after 5 s.
                    throw e
                } catch (e: Exception) {
                    Timber.e(e, "Network state monitor crashed; restarting in 5s")
                    delay(5_000)
                }
            }
        }
    }

    /**
     * Starts at most one connection attempt and returns at once; the outcome arrives later through
     * the listener callbacks. Calls made while connected, or while an attempt is already claimed,
     * do nothing.
     */
    fun connect() {
        if (isConnected) {
            Timber.d("Already connected to WebSocket")
            return
        }

        // getAndSet checks and claims the flag in one atomic step, so two threads calling connect
        // cannot both create a socket.
        if (isReconnecting.getAndSet(true)) {
            Timber.d("Reconnection already in progress")
            return
        }

        val url = appConfig.webSocketUrl
        Timber.i("========================================")
        Timber.i("WebSocket Connection Attempt")
        Timber.i("URL: $url")
        Timber.i("Subdomain: ${appConfig.subdomain}")
        Timber.i("Screen ID: ${appConfig.screenId}")
        Timber.i("Reconnect Attempts: $reconnectAttempts")
        Timber.i("========================================")

        try {
            val request = Request.Builder()
                .url(url)
                .build()

            // Enabled again here so an explicit connect after disconnect resumes automatic
            // retries.
            shouldReconnect = true
            // OkHttp connects in the background. The socket is stored so the listener's identity
            // checks and the timeout monitor can tell this attempt from later ones.
            webSocket = okHttpClient.newWebSocket(request, createWebSocketListener())

            // Start timeout monitor
            startConnectionTimeoutMonitor()

        } catch (e: Exception) {
            Timber.e(e, "Failed to create WebSocket connection")
            // The flag is released before scheduling, so the delayed connect is not rejected as
            // already in progress.
            isReconnecting.set(false)
            scheduleReconnect()
        }
    }

    fun disconnect() {
        Timber.i("Disconnecting from WebSocket (user requested)")
        // Clearing the flag first stops the network monitor and any retry already waiting in
        // scheduleReconnect from reopening the socket that cleanup closes.
        shouldReconnect = false
        cleanup()
        applicationScope.launch {
            _connectionState.emit(ConnectionState.Disconnected)
        }
    }

    /**
     * Ensure the WebSocket is actually connected and healthy
     * Call this when app resumes to verify connection state
     */
    fun ensureConnected() {
        Timber.i("========================================")
        Timber.i("ensureConnected called")
        Timber.i("  isConnected: $isConnected")
        Timber.i("  isReconnecting: ${isReconnecting.get()}")
        Timber.i("  webSocket: ${if (webSocket != null) "exists" else "null"}")
        Timber.i("  pendingSubscriptions: ${pendingSubscriptions.size}")
        Timber.i("  subscribedChannels: ${subscribedChannels.size}")
        Timber.i("========================================")

        // Three cases: a flag with a socket is probed, a flag without a socket is treated as dead,
        // and otherwise a fresh connect starts unless an attempt is already in flight.
        if (isConnected && webSocket != null) {
            // Connection appears active - verify with heartbeat
            val timeSinceLastPong = System.currentTimeMillis() - lastPongTime.get()
            // Example: a last pong 50_000 ms ago exceeds 45_000, so the socket is replaced. At
            // 20_000 ms a verification ping is sent instead.
            if (timeSinceLastPong > 45_000 && lastPongTime.get() > 0) {
                Timber.w("Connection STALE (${timeSinceLastPong}ms since last pong) - forcing reconnect")
                forceReconnect()
            } else {
                Timber.i("Connection appears healthy - sending verification ping")
                val ping = PusherPing()
                val json = gson.toJson(ping)
                // OkHttp's send returns false once the socket is closing or closed. A null socket
                // makes the safe call yield null rather than true, so both cases are treated as
                // dead.
                if (webSocket?.send(json) == true) {  // Use ?.send and check result
                    lastPingTime.set(System.currentTimeMillis())
                    isPendingPong.set(true)
                    Timber.i("✓ Verification ping sent successfully")
                    // Start checking for pong
                    applicationScope.launch {
                        // A pong inside PONG_TIMEOUT_MS clears isPendingPong in handleEvent;
                        // otherwise the socket is replaced. The heartbeat uses the same flag, so a
                        // pong for either ping satisfies both timers.
                        delay(PONG_TIMEOUT_MS)
                        if (isPendingPong.get()) {
                            Timber.e("No pong received after 10s - connection DEAD, forcing reconnect")
                            forceReconnect()
                        }
                    }
                } else {
                    Timber.e("✗ Failed to send verification ping - connection DEAD")
                    forceReconnect()
                }
            }
        } else if (isConnected && webSocket == null) {
            Timber.e("INCONSISTENT STATE: isConnected=true but webSocket=null - forcing reconnect")
            isConnected = false
            forceReconnect()
        } else if (!isReconnecting.get()) {
            Timber.i("Not connected - initiating fresh connection")
            connect()
        } else {
            Timber.i("Already reconnecting - waiting...")
        }
    }

    /**
     * Force reconnect: close existing connection and establish a new one
     */
    fun forceReconnect() {
        Timber.i("========================================")
        Timber.i("Force reconnect requested")
        Timber.i("Current isConnected: $isConnected")
        Timber.i("Current isReconnecting: ${isReconnecting.get()}")
        Timber.i("========================================")

        // Cancel current jobs
        heartbeatJob?.cancel()
        connectionHealthJob?.cancel()

        // Close existing socket
        webSocket?.close(1000, "Force reconnect")
        // Nulling the reference makes the old socket's later onClosed or onFailure fail the
        // identity check, so those callbacks cannot schedule a second retry.
        webSocket = null
        isConnected = false
        isPendingPong.set(false)
        // Released so the connect launched below is not rejected. reconnectAttempts is also
        // zeroed, so later scheduled retries start again from the base delay.
        isReconnecting.set(false)
        reconnectAttempts = 0
        // Unlike cleanup, this also clears the active-channel set, so subscribe() does not skip
        // channels that were only marked on the old socket.
        subscribedChannels.clear() // Clear active subscriptions

        // Reset shouldReconnect to allow new connection
        shouldReconnect = true

        // Emit disconnected state
        applicationScope.launch {
            _connectionState.emit(ConnectionState.Disconnected)

            // Small delay then reconnect
            delay(500)
            Timber.i("Initiating fresh WebSocket connection...")
            // connect runs 500 ms later inside the coroutine, so forceReconnect itself returns
            // without waiting.
            connect()
        }
    }

    fun subscribeToScreenUpdates() {
        val channel = appConfig.screenUpdateChannel
        // The channel is recorded first, so restoreSubscriptions replays it after a reconnect even
        // when the immediate subscribe is skipped because no socket is open.
        pendingSubscriptions.add(channel)
        subscribe(channel)
    }

    fun subscribeToMediaUpdates(mediaIds: List<Int>) {
        // Each id maps to its own channel through appConfig. An empty list subscribes to nothing.
        mediaIds.forEach { mediaId ->
            val channel = appConfig.getMediaUpdateChannel(mediaId)
            pendingSubscriptions.add(channel)
            subscribe(channel)
        }
    }

    fun subscribeToScreenHideEvents() {
        val channel = appConfig.screenHideChannel
        pendingSubscriptions.add(channel)
        subscribe(channel)
        // This line is logged whatever the connection state. When disconnected, the channel only
        // waits in pendingSubscriptions.
        Timber.i("Subscribed to hide/show events on channel: $channel")
    }

    /**
     * Sends at most one subscribe frame per channel per socket, because add on the concurrent set
     * returns false for a duplicate. A call made while disconnected records nothing here and
     * relies on restoreSubscriptions later.
     */
    private fun subscribe(channel: String) {
        if (!isConnected) {
            Timber.w("Cannot subscribe to $channel - not connected (will retry when connected)")
            return
        }

        if (subscribedChannels.add(channel)) {
            Timber.i("Subscribing to channel: $channel")
            val subscribe = PusherSubscribe(
                data = PusherSubscribeData(channel = channel)
            )
            val sent = webSocket?.send(gson.toJson(subscribe)) == true
            if (sent) {
                Timber.i("✓ Subscription request sent for $channel")
            } else {
                // Undoing the mark lets a later restoreSubscriptions or subscribe call try this
                // channel again.
                subscribedChannels.remove(channel) // Remove from subscribed if failed
                Timber.e("Failed to send subscription request for $channel")
            }
        } else {
            Timber.d("Already subscribed to $channel")
        }
    }

    private fun unsubscribe(channel: String) {
        if (subscribedChannels.remove(channel)) {
            val unsubscribe = PusherUnsubscribe(
                data = PusherUnsubscribeData(channel = channel)
            )
            webSocket?.send(gson.toJson(unsubscribe))
            Timber.d("Unsubscribed from channel: $channel")
        }
    }

    /**
     * Start heartbeat monitoring
     * Sends ping every 30 seconds and expects pong within 10 seconds
     */
    private fun startHeartbeat() {
        // Cancelling the previous job first keeps a single heartbeat loop running even if onOpen
        // fires again.
        heartbeatJob?.cancel()
        heartbeatJob = applicationScope.launch {
            Timber.i("Heartbeat monitor started")

            // The loop ends when the job is cancelled or isConnected turns false. The check after
            // the delay avoids pinging a socket that was torn down during the 30 s wait.
            while (isActive && isConnected) {
                delay(HEARTBEAT_INTERVAL_MS)

                if (!isConnected) {
                    break
                }

                // Send ping
                val ping = PusherPing()
                val sent = webSocket?.send(gson.toJson(ping)) == true

                if (sent) {
                    lastPingTime.set(System.currentTimeMillis())
                    isPendingPong.set(true)
                    Timber.v("❤ Heartbeat ping sent")

                    // Wait for pong
                    launch {
                        delay(PONG_TIMEOUT_MS)

                        if (isPendingPong.get()) {
                            Timber.e("✗ Heartbeat timeout - no pong received within ${PONG_TIMEOUT_MS}ms")
                            handleDeadConnection()
                        }
                    }
                } else {
                    Timber.e("✗ Failed to send heartbeat ping")
                    handleDeadConnection()
                }
            }
            Timber.d("Heartbeat monitor stopped")
        }
    }

    /**
     * Monitor connection health
     * Checks if pong was received recently
     */
    private fun startConnectionHealthMonitor() {
        connectionHealthJob?.cancel()
        connectionHealthJob = applicationScope.launch {
            Timber.i("Connection health monitor started")

            while (isActive && isConnected) {
                // The check runs every 15 s, half the heartbeat interval.
                delay((HEARTBEAT_INTERVAL_MS / 2))

                if (!isConnected) {
                    break
                }

                val timeSinceLastPong = System.currentTimeMillis() - lastPongTime.get()

                // Warns after 40 s without a pong and acts only after 90 s. Example: a pong 60 s
                // ago logs a warning and nothing else; at 95 s handleDeadConnection runs.
                if (timeSinceLastPong > HEARTBEAT_INTERVAL_MS + PONG_TIMEOUT_MS) {
                    Timber.w("Connection may be dead - last pong was ${timeSinceLastPong}ms ago")

                    // Connection is likely dead
                    if (timeSinceLastPong > 3 * HEARTBEAT_INTERVAL_MS) {
                        Timber.e("✗ Connection is DEAD - forcing reconnection")
                        handleDeadConnection()
                    }
                }
            }
            Timber.d("Connection health monitor stopped")
        }
    }

    /**
     * Monitor initial connection timeout
     * If connection doesn't establish within timeout, retry
     */
    private fun startConnectionTimeoutMonitor() {
        // Captures this attempt's socket, so the check below ignores the attempt if forceReconnect
        // or a later connect replaced the reference.
        val attempt = webSocket
        applicationScope.launch {
            delay(CONNECTION_TIMEOUT_MS)

            // isReconnecting still being true means no onOpen or onFailure arrived for this
            // attempt. A failure would already have scheduled its own retry, and a later attempt
            // has its own monitor.
            if (!isConnected && isReconnecting.get() && attempt === webSocket) {
                Timber.e("✗ Connection timeout - failed to connect within ${CONNECTION_TIMEOUT_MS}ms")
                _connectionState.emit(ConnectionState.Error("Connection timeout after ${CONNECTION_TIMEOUT_MS}ms"))

                // cleanup also zeroes reconnectAttempts, so the retry scheduled here waits the
                // base delay: 2_000 ms plus up to 500 ms of jitter.
                cleanup()
                isReconnecting.set(false)
                scheduleReconnect()
            }
        }
    }

    /**
     * Handle dead connection
     * Force close and reconnect
     */
    private fun handleDeadConnection() {
        // Publishes an Error state, tears the socket down and schedules a retry. cleanup nulls the
        // reference first, so the old socket's onClosed is ignored and only this path schedules
        // the retry.
        Timber.w("Handling dead connection - forcing reconnection")

        applicationScope.launch {
            _connectionState.emit(ConnectionState.Error("Connection dead - reconnecting"))
        }

        cleanup()
        scheduleReconnect()
    }

    private fun cleanup() {
        // Resets every per-connection field but leaves shouldReconnect and both channel sets
        // untouched. Callers decide whether a retry follows.
        heartbeatJob?.cancel()
        connectionHealthJob?.cancel()
        // 1000 is the WebSocket normal-closure code.
        webSocket?.close(1000, "Client cleanup")
        webSocket = null
        isConnected = false
        reconnectAttempts = 0
        isPendingPong.set(false)
        isReconnecting.set(false)

        Timber.d("WebSocket cleanup completed")
    }

    private fun createWebSocketListener(): WebSocketListener {
        // Each socket gets a new listener. The callbacks cannot suspend, so every flow emit is
        // launched into applicationScope.
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Timber.i("========================================")
                Timber.i("✓ WebSocket CONNECTED: ${response.code}")
                Timber.i("========================================")

                isConnected = true
                isReconnecting.set(false)
                reconnectAttempts = 0
                // Seeding the pong time with the open time keeps the health monitor from reading a
                // zero or old timestamp as a long gap.
                lastPongTime.set(System.currentTimeMillis())

                applicationScope.launch {
                    _connectionState.emit(ConnectionState.Connected)
                }

                // Start heartbeat and health monitoring
                startHeartbeat()
                startConnectionHealthMonitor()

                // Subscriptions will be restored in handleEvent() after connection_established
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    // Every frame is parsed as a PusherEvent. Any exception from parsing or
                    // handling is logged and the frame dropped, so one bad message does not stop
                    // later ones.
                    val event = gson.fromJson(text, PusherEvent::class.java)
                    handleEvent(event)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to parse WebSocket message: $text")
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                Timber.w("WebSocket closing: $code - $reason")
                // Replying with code 1000 completes the close handshake; OkHttp then reports
                // onClosed.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Timber.i("WebSocket closed: $code - $reason")
                // A socket already replaced by cleanup or forceReconnect closes late; its close
                // must not touch the state of the socket that replaced it.
                if (webSocket !== this@WebSocketClient.webSocket) return
                isConnected = false

                applicationScope.launch {
                    _connectionState.emit(ConnectionState.Disconnected)
                }

                // With retries disabled, a closed socket stays closed.
                if (shouldReconnect) {
                    scheduleReconnect()
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Timber.e(t, "WebSocket failure: ${response?.message}")
                // Same identity check as onClosed: failures of sockets already replaced are only
                // logged.
                if (webSocket !== this@WebSocketClient.webSocket) return
                isConnected = false
                // Releasing the flag lets the connect launched by scheduleReconnect proceed. It
                // also tells the timeout monitor that this attempt has ended.
                isReconnecting.set(false)

                applicationScope.launch {
                    _connectionState.emit(ConnectionState.Error(t.message ?: "Unknown error"))
                }

                if (shouldReconnect) {
                    scheduleReconnect()
                }
            }
        }
    }

    private fun handleEvent(event: PusherEvent) {
        // Dispatches on the event name: Pusher protocol events are handled in place, and any other
        // name counts as an application event.
        when (event.event) {
            "pusher_internal:subscription_succeeded" -> {
                Timber.i("✓ Subscription succeeded for channel: ${event.channel}")
            }
            "pusher:ping" -> {
                // Respond to Pusher server ping
                webSocket?.send(gson.toJson(PusherPong()))
                Timber.v("Received server ping, sent pong")
            }
            "pusher:pong" -> {
                // Update last pong time (server responding to our ping)
                lastPongTime.set(System.currentTimeMillis())
                isPendingPong.set(false)
                val latency = System.currentTimeMillis() - lastPingTime.get()
                Timber.v("✓ Heartbeat pong received (latency: ${latency}ms)")
            }

            "pusher:connection_established" -> {
                Timber.i("✓ Pusher connection established")
                // If this parse throws, the exception reaches the catch in onMessage, and
                // subscriptions are not restored for that message.
                val connectionData = gson.fromJson(event.data, PusherConnectionData::class.java)
                Timber.i("Socket ID: ${connectionData.socketId}")

                // Restore subscriptions after connection established
                restoreSubscriptions()
            }

            "pusher:error" -> {
                Timber.e("Pusher error: ${event.data}")

                // Check if it's a fatal error
                try {
                    val error = gson.fromJson(event.data, PusherErrorData::class.java)
                    // Codes 4000 through 4099 lead to teardown and a retry; any other code, or
                    // data that fails to parse, is only logged.
                    if (error.code in 4000..4099) {
                        // Fatal errors - reconnect needed
                        Timber.e("Fatal Pusher error (${error.code}) - reconnecting")
                        handleDeadConnection()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Failed to parse error data")
                }
            }
            // Handle application events
            else -> {
                // This catches any custom events from Pusher channels
                Timber.d("Received app event: '${event.event}' on channel '${event.channel}'")
                handleApplicationEvent(event)
            }
        }
    }

    /**
     * Restore all subscriptions after reconnection
     */
    private fun restoreSubscriptions() {
        Timber.i("========================================")
        Timber.i("restoreSubscriptions called")
        Timber.i("  pendingSubscriptions: ${pendingSubscriptions.size}")
        Timber.i("  subscribedChannels: ${subscribedChannels.size}")
        Timber.i("========================================")

        // DON'T subscribe on initial connection - DisplayViewModel handles that
        if (pendingSubscriptions.isEmpty()) {
            Timber.i("No pending subscriptions - this is likely first connection")
            Timber.i("DisplayViewModel will subscribe after seeing ConnectionState.Connected")
            return // Let DisplayViewModel handle initial subscription
        }

        // Only re-subscribe after actual reconnection (disconnect + reconnect scenario)
        subscribedChannels.clear()
        Timber.i("Re-subscribing to ${pendingSubscriptions.size} channels...")
        pendingSubscriptions.forEach { channel ->
            Timber.d("  -> $channel")
            subscribe(channel)
        }
        Timber.i("✓ All subscriptions restored")
    }

    private fun handleApplicationEvent(event: PusherEvent) {
        Timber.i("========================================")
        Timber.i(">>> ANY EVENT RECEIVED - TRIGGERING FULL SYNC <<<")
        Timber.i("  event: '${event.event}'")
        Timber.i("  channel: '${event.channel}'")
        Timber.i("========================================")

        // Trigger full data sync
        applicationScope.launch {
            // Every application event, whatever its name or channel, emits a ScreenUpdateEvent
            // with both fields null, which collectors receive as a request for a full sync.
            _screenUpdates.emit(ScreenUpdateEvent(null, null))
        }

        // Also handle hide/show events
        val eventName = appConfig.screenHideEvent
        // The configured hide event is emitted on screenHideEvents in addition to the screen
        // update above. If its data fails to parse, only the screen update is sent.
        if (event.event == eventName) {
            try {
                val hideEvent = gson.fromJson(event.data, ScreenHideEvent::class.java)
                Timber.i("Screen hide event: hidden=${hideEvent.hidden}")

                applicationScope.launch {
                    _screenHideEvents.emit(hideEvent)
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse hide event")
            }
        }
    }

    private fun scheduleReconnect() {
        // Returns without retrying when retries are disabled or the attempt limit is reached.
        if (!shouldReconnect) {
            Timber.d("Reconnection disabled, skipping")
            return
        }

        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            Timber.e("Max reconnection attempts reached ($MAX_RECONNECT_ATTEMPTS)")
            return
        }

        // Calculate exponential backoff with jitter
        val delayMs = calculateBackoffWithJitter(reconnectAttempts)

        // The delay is computed from the count before it is incremented, so the first retry uses
        // exponent 0.
        reconnectAttempts++

        Timber.i("⏰ Scheduling reconnect attempt #$reconnectAttempts in ${delayMs}ms")

        applicationScope.launch {
            delay(delayMs)

            // The recheck after the delay drops this retry if disconnect ran or another path
            // connected in the meantime.
            if (shouldReconnect && !isConnected) {
                Timber.i("🔄 Executing reconnection attempt #$reconnectAttempts")
                connect()
            }
        }
    }

    /**
     * Calculate exponential backoff with randomized jitter
     * actual = base + random(0, base * 0.25)
     */
    private fun calculateBackoffWithJitter(attempts: Int): Long {
        // Exponential backoff: base * 2^attempt, capped at 2^6
        val base = minOf(
            (1 shl minOf(attempts, 6)) * BASE_RECONNECT_DELAY_MS,
            MAX_RECONNECT_DELAY_MS
        )

        // Add randomized jitter: actual = base + random(0, base * 0.25)
        val actualJitter = (Math.random() * base * 0.25).toLong()

        // Math.random is below 1, so jitter stays under a quarter of base. Example: attempts 0
        // gives 2_000 to 2_500 ms, and attempts 3 gives a base of 16_000. From attempts 6 on, the
        // base is 64 × 2_000 = 128_000 ms, which stays under MAX_RECONNECT_DELAY_MS.
        return base + actualJitter
    }

    /**
     * Connected, Disconnected and Error with a message are the only values published on
     * connectionState.
     */
    sealed class ConnectionState {
        data object Connected : ConnectionState()
        data object Disconnected : ConnectionState()
        data class Error(val message: String) : ConnectionState()
    }

    /**
     * Thresholds derived from these constants: the health monitor ticks every 15 s, warns after 40
     * s without a pong and declares the connection dead after 90 s.
     */
    companion object {
        // Heartbeat configuration
        private const val HEARTBEAT_INTERVAL_MS = 30_000L  // 30 seconds
        private const val PONG_TIMEOUT_MS = 10_000L        // 10 seconds
        private const val CONNECTION_TIMEOUT_MS = 30_000L  // 30 seconds

        // Reconnection parameters
        private const val MAX_RECONNECT_ATTEMPTS = 10000
        private const val BASE_RECONNECT_DELAY_MS = 2_000L // 2 seconds
        private const val MAX_RECONNECT_DELAY_MS = 300_000L // 5 minutes
    }
}
