/*
 * Declares the Retrofit endpoints for study rooms, each a suspend call whose payload comes wrapped
 * in ApiResponse, with ApiResponse<Unit> where no data comes back. Calls under study-rooms/me, and
 * leave, carry no room id, while the rest put roomId into the path. Creating and joining both
 * answer with the same StudyRoomMeDto view, and some request bodies are shared, such as one body
 * for creating and editing announcements.
 */
package com.landevia.todo.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StudyRoomApi {
    /**
     * Reports whether the caller may create a room, comparing their total focus minutes with the
     * required minutes.
     */
    @GET("study-rooms/create-eligibility")
    suspend fun getCreateEligibility(): ApiResponse<StudyRoomCreateEligibilityDto>

    @POST("study-rooms")
    suspend fun create(@Body body: StudyRoomCreateRequestDto): ApiResponse<StudyRoomMeDto>

    @POST("study-rooms/join")
    suspend fun join(@Body body: StudyRoomJoinRequestDto): ApiResponse<StudyRoomMeDto>

    @POST("study-rooms/lookup")
    suspend fun lookup(@Body body: StudyRoomLookupRequestDto): ApiResponse<StudyRoomLookupDto>

    /**
     * Retrofit leaves a null keyword out of the query string, while page and size are always sent.
     */
    @GET("study-rooms/public")
    suspend fun listPublic(
        @Query("keyword") keyword: String?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): ApiResponse<StudyRoomPublicPageDto>

    /**
     * Sends no room id and no body.
     */
    @POST("study-rooms/leave")
    suspend fun leave(): ApiResponse<Unit>

    @GET("study-rooms/me")
    suspend fun getMe(): ApiResponse<StudyRoomMeDto>

    @PUT("study-rooms/me/presence")
    suspend fun updatePresence(@Body body: StudyRoomPresenceRequestDto): ApiResponse<Unit>

    @GET("study-rooms/{roomId}")
    suspend fun getRoom(@Path("roomId") roomId: Long): ApiResponse<StudyRoomSummaryDto>

    /**
     * Read-only GET preview of the members that the POST below targets; both take only the room
     * id.
     */
    @GET("study-rooms/{roomId}/members/underperforming-today")
    suspend fun previewUnderperformingToday(
        @Path("roomId") roomId: Long
    ): ApiResponse<StudyRoomUnderperformingPreviewDto>

    @POST("study-rooms/{roomId}/members/remove-underperforming-today")
    suspend fun removeUnderperformingToday(
        @Path("roomId") roomId: Long
    ): ApiResponse<StudyRoomRemoveUnderperformingResultDto>

    @PATCH("study-rooms/{roomId}")
    suspend fun update(
        @Path("roomId") roomId: Long,
        @Body body: StudyRoomUpdateRequestDto
    ): ApiResponse<StudyRoomSummaryDto>

    /**
     * Page 1 and size 50 apply only when a Kotlin caller omits them.
     */
    @GET("study-rooms/{roomId}/leaderboard")
    suspend fun leaderboard(
        @Path("roomId") roomId: Long,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 50
    ): ApiResponse<StudyRoomLeaderboardDto>

    /**
     * Both ids travel in the path and no body is sent.
     */
    @DELETE("study-rooms/{roomId}/members/{userId}")
    suspend fun kickMember(
        @Path("roomId") roomId: Long,
        @Path("userId") userId: Long
    ): ApiResponse<Unit>

    @POST("study-rooms/{roomId}/dissolve")
    suspend fun dissolve(@Path("roomId") roomId: Long): ApiResponse<Unit>

    @GET("study-rooms/{roomId}/announcements")
    suspend fun listAnnouncements(@Path("roomId") roomId: Long): ApiResponse<StudyRoomAnnouncementListDto>

    /**
     * Creating and editing share StudyRoomAnnouncementRequestDto, and both return the resulting
     * announcement.
     */
    @POST("study-rooms/{roomId}/announcements")
    suspend fun createAnnouncement(
        @Path("roomId") roomId: Long,
        @Body body: StudyRoomAnnouncementRequestDto
    ): ApiResponse<StudyRoomAnnouncementDto>

    @POST("study-rooms/{roomId}/announcements/{announcementId}/read")
    suspend fun markAnnouncementRead(
        @Path("roomId") roomId: Long,
        @Path("announcementId") announcementId: Long
    ): ApiResponse<Unit>

    @PATCH("study-rooms/{roomId}/announcements/{announcementId}")
    suspend fun updateAnnouncement(
        @Path("roomId") roomId: Long,
        @Path("announcementId") announcementId: Long,
        @Body body: StudyRoomAnnouncementRequestDto
    ): ApiResponse<StudyRoomAnnouncementDto>

    @DELETE("study-rooms/{roomId}/announcements/{announcementId}")
    suspend fun deleteAnnouncement(
        @Path("roomId") roomId: Long,
        @Path("announcementId") announcementId: Long
    ): ApiResponse<Unit>
}
