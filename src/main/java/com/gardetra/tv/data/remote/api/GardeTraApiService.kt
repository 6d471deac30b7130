package com.gardetra.tv.data.remote.api

import com.gardetra.tv.data.remote.dto.AppUpdateResponse
import com.gardetra.tv.data.remote.dto.BranchDto
import com.gardetra.tv.data.remote.dto.BranchesResponse
import com.gardetra.tv.data.remote.dto.MediaResponse
import com.gardetra.tv.data.remote.dto.RestaurantSettingsResponse
import com.gardetra.tv.data.remote.dto.ScreensResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Endpoints are suspend functions returning Response, so non-2xx statuses come back as values
 * rather than exceptions; callers must check isSuccessful and a possibly null body. Note
 * "screens/{branchId}" shares a path shape with "screens/shared/all" only by segment count, and
 * "screens" returns BranchesResponse, not ScreensResponse.
 */
interface GardeTraApiService {

    /** Fetch all branches */
    @GET("branches")
    suspend fun getAllBranches(): Response<BranchesResponse>

    /** Fetch single branch details by branch_id */
    @GET("branches/{branchId}")
    suspend fun getBranch(@Path("branchId") branchId: Int): Response<BranchDto>

    /** Fetch shared screens */
    @GET("screens/shared/all")
    suspend fun getSharedScreens(): Response<ScreensResponse>

    /** Fetch all screens for all branches */
    @GET("screens")
    suspend fun getAllScreens(): Response<BranchesResponse>

    /** Fetch media for a specific screen */
    @GET("screens/{screenId}/media")
    suspend fun getMediaForScreen(@Path("screenId") screenId: Int): Response<MediaResponse>

    /** List screens for a branch */
    @GET("screens/{branchId}")
    suspend fun getScreensForBranch(@Path("branchId") branchId: Int): Response<ScreensResponse>

    /** Fetch restaurant settings */
    @GET("settings/restaurant")
    suspend fun getRestaurantSettings(): Response<RestaurantSettingsResponse>

    /** Fetch the newest app build offered */
    @GET("app/update")
    suspend fun getAppUpdate(): Response<AppUpdateResponse>

}
