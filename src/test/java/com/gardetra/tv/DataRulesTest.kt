/*
 * Integration tests for the screen, media and branch repositories against the StubRule server,
 * checking what ends up in Room and on disk. join builds one configuration, client, API and
 * database per test and shares the same database and DAOs among all three repositories. A screen
 * sync therefore stores the rows that MediaRepository later downloads and that BranchRepository
 * falls back to. Tests edit the stub's JSON between calls to model changes on the server, then
 * read rows back directly through the media DAO.
 */
package com.gardetra.tv

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.data.local.GardeTraDatabase
import com.gardetra.tv.data.repository.BranchRepository
import com.gardetra.tv.data.repository.MediaRepository
import com.gardetra.tv.data.repository.ScreenRepository
import com.gardetra.tv.di.DatabaseModule
import com.gardetra.tv.di.NetworkModule
import com.gardetra.tv.domain.model.DownloadState
import com.gardetra.tv.domain.model.TransitionType
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The repositories over the real Room database and OkHttp client, joined as the app's modules join them. */
@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    @get:Rule
    val stub = StubRule()

    private val context: android.content.Context = ApplicationProvider.getApplicationContext()
    private lateinit var database: GardeTraDatabase
    private lateinit var screens: ScreenRepository
    private lateinit var media: MediaRepository
    private lateinit var branches: BranchRepository

    @Before
    fun join() {
        // The configuration gets its subdomain and branch before NetworkModule builds the client
        // from it.
        val config = AppConfig(context).apply { setSubdomain("demo"); branchId = 1 }
        val client = NetworkModule.provideOkHttpClient(config)
        val api = NetworkModule.provideGardeTraApiService(NetworkModule.provideRetrofit(NetworkModule.provideGson(), client))
        database = DatabaseModule.provideDatabase(context)
        screens = ScreenRepository(api, database, database.screenDao(), database.mediaDao(), config)
        media = MediaRepository(context, database.mediaDao(), client)
        branches = BranchRepository(api, database.branchDao(), database.screenDao(), database.mediaDao())
    }

    @After
    fun close() = database.close()

    /**
     * Reads the stored row. Its downloadState is the enum's name as a string, hence the string
     * comparisons.
     */
    private fun stored(id: Int) = runBlocking { database.mediaDao().getMedia(id) }

    /**
     * Downloads every pending item one after another on the test thread.
     */
    private fun downloadPending() = runBlocking { media.getPendingDownloads().map { media.downloadMedia(it) } }

    @Test
    fun syncKeepsCachedMediaWithUnchangedUrlAndDropsMediaNoLongerListed() = runBlocking {
        // The first sync stores three media rows, all still pending until downloadPending runs.
        val first = screens.syncScreen(11).getOrThrow()
        assertEquals(listOf(101, 102, 103), first.mediaItems.map { it.id })
        downloadPending()
        assertEquals("CACHED", stored(101)!!.downloadState)

        // The server-side edit gives 102 a different file and drops 103 from the list.
        val list = stub.screen(0, 0).getAsJsonArray("media")
        list[1].asJsonObject.addProperty("file", "orange.png")
        list.remove(2)
        screens.syncScreen(11).getOrThrow()

        // 101 is unchanged, so its cached state and file survive the resync. 102's new file resets
        // it to PENDING with no path, and 103 is deleted.
        assertEquals("CACHED", stored(101)!!.downloadState)
        assertTrue(File(stored(101)!!.localPath!!).isFile)
        assertEquals("PENDING", stored(102)!!.downloadState)
        assertNull(stored(102)!!.localPath)
        assertNull(stored(103))
    }

    @Test
    fun syncWithoutScreenDetailsKeepsTheStoredSettings() = runBlocking {
        screens.syncScreen(11).getOrThrow()
        // Renumbering the first branch leaves the second sync without this screen's details. The
        // name and transition stored by the first sync are expected to remain.
        stub.site().getAsJsonArray("branches")[0].asJsonObject.addProperty("branch_id", 9)
        val screen = screens.syncScreen(11).getOrThrow()
        assertEquals("Menu Board", screen.name)
        assertEquals(TransitionType.FADE, screen.transition.type)
    }

    @Test
    fun screenIsReadFromRoomBeforeTheApi() = runBlocking {
        screens.syncScreen(11).getOrThrow()
        // With the stub answering status 500, the screen must still come from Room. Screen 12 was
        // never synced, so it fails.
        stub.site().addProperty("status", 500)
        val cached = screens.getScreenWithMedia(11).getOrThrow()
        assertEquals(11, cached.id)
        // The ids are sorted before comparing, so the order of the cached list is not part of the
        // check.
        assertEquals(listOf(101, 102, 103), cached.mediaItems.map { it.id }.sorted())
        assertTrue(screens.getScreenWithMedia(12).isFailure)
    }

    @Test
    fun branchLookupsFallBackToTheCacheOnlyOnNetworkErrors() = runBlocking {
        assertEquals("Downtown", branches.getBranch(1).getOrThrow().displayName)
        assertEquals(3, branches.getScreensForBranch(1).getOrThrow().size)

        // A server error answer is not a network error, so there is no fallback to the cache here.
        stub.site().addProperty("status", 500)
        assertTrue(branches.getBranch(1).isFailure)

        // With the server closed, calls fail at the network level and the values stored by the
        // calls above are returned. Branch 2 was never looked up, so it still fails.
        stub.server.close()
        assertEquals("Downtown", branches.getBranch(1).getOrThrow().displayName)
        val cached = branches.getScreensForBranch(1).getOrThrow()
        assertEquals(listOf(11, 12, 13), cached.map { it.id })
        assertEquals(listOf(101, 102, 103), cached[0].mediaItems.map { it.id })
        assertTrue(branches.getBranch(2).isFailure)
    }

    @Test
    fun tinyOrFailedDownloadsAreMarkedFailedAndRetriedGoodOnesCached() = runBlocking {
        val list = stub.screen(0, 0).getAsJsonArray("media")
        // tiny.png and missing.png are expected to end as FAILED: one for being too small, the
        // other for not downloading.
        list[0].asJsonObject.addProperty("file", "tiny.png")
        list[1].asJsonObject.addProperty("file", "missing.png")
        screens.syncScreen(11).getOrThrow()
        downloadPending()

        assertEquals(DownloadState.FAILED.name, stored(101)!!.downloadState)
        assertEquals(DownloadState.FAILED.name, stored(102)!!.downloadState)
        assertEquals(DownloadState.CACHED.name, stored(103)!!.downloadState)
        // A cached file is stored under filesDir/media, named by the media id plus its extension.
        assertEquals(File(context.filesDir, "media/103.png").absolutePath, stored(103)!!.localPath)
        // Failed items count as pending again, so a later download pass retries them.
        assertEquals(listOf(101, 102), media.getPendingDownloads().map { it.id })
    }
}
