/*
 * Retrofit declarations for syncing: one call lists recent event ids, another uploads local
 * changes and receives downloaded changes.
 */
package com.landevia.todo.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SyncApi {

    /**
     * Omitting limit sends limit=100 as a query parameter.
     */
    @GET("sync/recent-event-ids")
    suspend fun getRecentEventIds(@Query("limit") limit: Int = 100): ApiResponse<RecentEventIdsResponse>

    @POST("sync")
    suspend fun sync(@Body req: SyncUploadRequest): ApiResponse<SyncDownloadResponse>
}
