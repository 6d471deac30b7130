/*
 * Unit tests for the core playback and error rules: RenderingEngine's playlist order, looping and
 * duration choice; ErrorHandler's mapping from throwables to error types, recovery plans and
 * messages; and RecoveryStrategy's retry helpers and circuit breaker. Two small builders make
 * cached or pending media and a single screen that wraps them. Each test drives one object through
 * a run of calls whose order matters, because the engine and the breaker carry state from one call
 * to the next. The coroutine helpers run inside runBlocking with one-millisecond delays.
 */
package com.gardetra.tv

import com.gardetra.tv.core.error.ErrorHandler
import com.gardetra.tv.core.error.ErrorType
import com.gardetra.tv.core.error.RecoveryStrategy
import com.gardetra.tv.core.error.RetryStrategy
import com.gardetra.tv.core.rendering.RenderingEngine
import com.gardetra.tv.domain.model.DownloadState
import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.model.MediaType
import com.gardetra.tv.domain.model.Screen
import com.gardetra.tv.domain.model.ScreenOrientation
import com.gardetra.tv.domain.model.TransitionConfig
import com.gardetra.tv.domain.model.TransitionType
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    /**
     * displayOrder equals the id, so playback order follows the ids. A cached item gets a local
     * path and CACHED state; an uncached one gets no path and PENDING, which is what makes the
     * engine skip it.
     */
    private fun item(id: Int, type: MediaType = MediaType.IMAGE, cached: Boolean = true) = MediaItem(
        id = id, screenId = 1, name = "m$id", displayOrder = id, fileId = id, url = "u$id", type = type,
        localPath = if (cached) "/m/$id" else null,
        downloadState = if (cached) DownloadState.CACHED else DownloadState.PENDING
    )

    /**
     * Every screen built here uses a FADE transition with 4, which the first test expects the
     * engine to turn into 4000 ms per image.
     */
    private fun screen(vararg media: MediaItem) = Screen(
        1, 1, "s", ScreenOrientation.PORTRAIT, TransitionConfig(TransitionType.FADE, 4), false, null, media.toList()
    )

    @Test
    fun renderingEngineKeepsItsPlaceAcrossRefreshesAndLoops() {
        val engine = RenderingEngine()
        // Items go in out of order and 9 is not cached, so the engine is expected to sort by
        // display order and drop 9, giving 1, 2, 3.
        engine.initialize(screen(item(3), item(1), item(2), item(9, cached = false)))
        // Each step reads the current item and then advances; after the third advance the engine
        // wraps back to 1.
        assertEquals(listOf(1, 2, 3), (0..2).map { engine.getCurrentMedia()!!.id.also { engine.advance() } })
        assertEquals(1, engine.getCurrentMedia()!!.id)
        engine.advance()
        assertEquals(4000L, engine.getDurationForCurrent())

        // After one more advance the current id is 2. In this new list id 2 sits at index 2, and
        // the engine keeps showing it, so a refresh keeps its place by id rather than by index.
        engine.initialize(screen(item(0), item(1), item(2), item(3)))
        assertEquals(2, engine.getCurrentMedia()!!.id)
        assertEquals(2, engine.currentIndex)

        // Id 2 is missing from this list, so the engine falls back to the first item, id 0.
        engine.initialize(screen(item(0), item(1), item(3)))
        assertEquals(0, engine.getCurrentMedia()!!.id)

        engine.initialize(screen(item(5, MediaType.VIDEO)))
        // A video gets no timer (Long.MAX_VALUE), so only the end of playback moves the loop on.
        assertEquals(Long.MAX_VALUE, engine.getDurationForCurrent())
        engine.initialize(screen(item(5, cached = false)))
        assertNull(engine.getCurrentMedia())
        // With nothing playable, the current media is null and the duration falls back to 5000 ms.
        assertEquals(5000L, engine.getDurationForCurrent())
    }

    @Test
    fun errorHandlerClassifiesAndPicksRecovery() {
        // Each throwable maps to one type; any other exception becomes UnknownError.
        assertEquals(ErrorType.NetworkError.NoConnection, ErrorHandler.classify(UnknownHostException()))
        assertEquals(ErrorType.NetworkError.Timeout, ErrorHandler.classify(SocketTimeoutException()))
        assertEquals(ErrorType.NetworkError.IOError, ErrorHandler.classify(IOException()))
        assertEquals(ErrorType.PermissionError, ErrorHandler.classify(SecurityException()))
        assertEquals(ErrorType.MemoryError, ErrorHandler.classify(OutOfMemoryError()))
        assertEquals(ErrorType.UnknownError, ErrorHandler.classify(IllegalStateException()))

        assertTrue(ErrorHandler.isRecoverable(IOException()))
        assertFalse(ErrorHandler.isRecoverable(SecurityException()))
        assertEquals("An error occurred: boom", ErrorHandler.getUserMessage(Exception("boom")))

        // Timeouts get exponential backoff that doubles from 2000 ms and is capped at 30000 ms.
        // Attempt 10 would be 2,048,000 ms, so it gets 30000.
        val backoff = ErrorHandler.getRetryStrategy(SocketTimeoutException()) as RetryStrategy.ExponentialBackoff
        assertEquals(listOf(2000L, 4000L, 8000L, 30000L), listOf(0, 1, 2, 10).map { backoff.getDelay(it) })
        // Memory errors retry three times at a fixed 5000 ms; permission errors never retry.
        assertEquals(RetryStrategy.Fixed(5000, 3), ErrorHandler.getRetryStrategy(OutOfMemoryError()))
        assertEquals(RetryStrategy.NoRetry, ErrorHandler.getRetryStrategy(SecurityException()))
    }

    @Test
    fun retriesStopAtSuccessOrReturnTheLastError() = runBlocking {
        val attempts = mutableListOf<Int>()
        // Attempts are numbered from 0. The third attempt succeeds, so no fourth attempt is made.
        val ok = RecoveryStrategy.retryWithBackoff(maxAttempts = 4, initialDelayMs = 1) { attempt ->
            attempts += attempt
            if (attempt < 2) Result.failure(IOException("try $attempt")) else Result.success("done")
        }
        assertEquals("done", ok.getOrThrow())
        assertEquals(listOf(0, 1, 2), attempts)

        // A thrown exception is caught into a failure. After two attempts the result carries the
        // last attempt's error, "down 1".
        val failed = RecoveryStrategy.retryWithFixedDelay<String>(maxAttempts = 2, delayMs = 1) { throw IOException("down $it") }
        assertEquals("down 1", failed.exceptionOrNull()!!.message)

        // When every fallback fails, their messages are joined in order into one error.
        val chain = RecoveryStrategy.fallbackChain({ Result.failure<Int>(Exception("a")) }, { Result.failure(Exception("b")) })
        assertEquals("All fallback strategies failed: a, b", chain.exceptionOrNull()!!.message)
    }

    @Test
    fun circuitBreakerOpensAfterItsFailuresAndHalfOpensAfterTheTimeout() = runBlocking {
        // After three failures the breaker opens and refuses calls without running them. Once 200
        // ms have passed it lets one trial call through.
        val breaker = RecoveryStrategy.CircuitBreaker(failureThreshold = 3, resetTimeoutMs = 200)
        var calls = 0
        val failing: suspend () -> Result<Int> = { calls++; Result.failure(IOException()) }
        repeat(3) { breaker.execute(failing) }
        assertEquals(3, calls)
        // The fourth call is refused, so calls stays at 3.
        assertTrue(breaker.execute(failing).exceptionOrNull()!!.message!!.contains("OPEN"))
        assertEquals(3, calls)

        Thread.sleep(250)
        // 250 ms is past the 200 ms timeout, so one trial runs (calls becomes 4). It fails, and
        // the breaker opens again at once without waiting for three failures.
        breaker.execute(failing)
        assertEquals(4, calls)
        assertTrue(breaker.execute(failing).exceptionOrNull()!!.message!!.contains("OPEN"))

        Thread.sleep(250)
        assertEquals(7, breaker.execute { calls++; Result.success(7) }.getOrThrow())
        // The successful trial closed the breaker, so this single failure stays below the
        // threshold of 3 and the next call still runs.
        breaker.execute(failing)
        assertEquals(9, breaker.execute { Result.success(9) }.getOrThrow())
    }
}
