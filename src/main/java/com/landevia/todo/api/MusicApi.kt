/*
 * Retrofit suspend calls that list music tracks and fetch one track's download URL, each wrapped
 * in ApiResponse.
 */
package com.landevia.todo.api

import retrofit2.http.GET
import retrofit2.http.Path

interface MusicApi {

    @GET("music/list")
    suspend fun getList(): ApiResponse<List<MusicListItemDto>>

    @GET("music/{musicKey}/url")
    suspend fun getDownloadUrl(
        @Path("musicKey") musicKey: String
    ): ApiResponse<MusicUrlResponseDto>
}
