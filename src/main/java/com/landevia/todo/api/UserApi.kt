/*
 * Declares Retrofit endpoints for the signed-in user's account, profile, invitations, referral
 * rewards and feedback. Each method is a suspend function that Retrofit turns into one HTTP
 * request, and its reply is wrapped in ApiResponse. The paths have no leading slash, so they
 * resolve against the client's base URL.
 */
package com.landevia.todo.api

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {
    @GET("user/me")
    suspend fun getCurrentUser(): ApiResponse<UserInfo>

    /**
     * Same path as getCurrentUser but sent as PATCH, and it also replies with a UserInfo.
     */
    @PATCH("user/me")
    suspend fun updateProfile(@Body req: UpdateUserRequest): ApiResponse<UserInfo>

    /** 「我的」入口行小红点已读状态 */
    @GET("user/me/mine-entry-badge-seen")
    suspend fun getMineEntryBadgeSeen(): ApiResponse<MineEntryBadgeSeenResponse>

    /**
     * PUT to the same path as the read above, and it returns the same response type.
     */
    @PUT("user/me/mine-entry-badge-seen")
    suspend fun updateMineEntryBadgeSeen(@Body body: MineEntryBadgeSeenUpdateRequest): ApiResponse<MineEntryBadgeSeenResponse>

    /**
     * The reply carries Unit, so callers only get the outcome reported by the ApiResponse wrapper.
     */
    @POST("user/me/verify-password")
    suspend fun verifyPassword(@Body request: VerifyPasswordRequest): ApiResponse<Unit>

    @POST("user/me/delete-request")
    suspend fun requestAccountDeletion(@Body request: DeletionRequestDto): ApiResponse<DeletionRequestResponse>

    @GET("user/me/deletion-status")
    suspend fun getDeletionStatus(): ApiResponse<DeletionStatusResponse>

    /**
     * Sends no body; the reply is only the Unit wrapper.
     */
    @POST("user/me/delete-revoke")
    suspend fun revokeAccountDeletion(): ApiResponse<Unit>

    @Multipart
    @POST("file/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResponse<String>

    /**
     * Takes the same InviterCodeRequest as bindInviter, but bindInviter replies with a UserInfo
     * instead.
     */
    @POST("user/inviter/lookup")
    suspend fun lookupInviter(@Body body: InviterCodeRequest): ApiResponse<InviterLookupResponse>

    @POST("user/inviter/bind")
    suspend fun bindInviter(@Body body: InviterCodeRequest): ApiResponse<UserInfo>

    @GET("user/invitations")
    suspend fun getInvitations(): ApiResponse<List<InvitationRecordDto>>

    @GET("user/referral/summary")
    suspend fun getReferralSummary(): ApiResponse<ReferralSummaryResponse>

    @GET("user/referral/history/claimed")
    suspend fun getReferralHistoryClaimed(): ApiResponse<List<ReferralRewardHistoryItemDto>>

    @GET("user/referral/history/expired")
    suspend fun getReferralHistoryExpired(): ApiResponse<List<ReferralRewardHistoryItemDto>>

    @GET("user/referral/chests")
    suspend fun getReferralChests(): ApiResponse<ReferralChestOverviewResponse>

    @POST("user/referral/chests/claim")
    suspend fun claimReferralChest(@Body body: ReferralChestClaimRequest): ApiResponse<ReferralChestClaimResponse>

    @POST("user/referral/invitee-bind/claim")
    suspend fun claimInviteeBindChest(@Body body: ReferralInviteeBindClaimRequest): ApiResponse<ReferralChestClaimResponse>

    @POST("user/feedback")
    suspend fun submitFeedback(@Body body: MultipartBody): ApiResponse<Unit>

    /**
     * Page and size go into the query string unchanged; no defaults are applied here.
     */
    @GET("user/feedback")
    suspend fun getMyFeedbacks(
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): ApiResponse<UserFeedbackPageResponse>

    /**
     * The id is placed into the {id} path segment.
     */
    @GET("user/feedback/{id}")
    suspend fun getFeedbackDetail(@Path("id") id: Long): ApiResponse<UserFeedbackDetailDto>
}
