package com.landevia.todo.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 게이미피케이션 API 인터페이스
 */
interface ChallengeApi {

    /**
     * 홈 화면 데이터 조회
     */
    @GET("api/challenge/home")
    suspend fun getHomeChallenge(): Response<ApiResponse<ChallengeHomeDTO>>

    /**
     * 챌린지 참여 신청
     */
    @POST("api/challenge/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<ChallengeRegistrationDTO>>

    /**
     * 일일 체크인 처리
     */
    @POST("api/challenge/checkin")
    suspend fun checkin(@Body request: CheckinRequest): Response<ApiResponse<ChallengeCheckinDTO>>

    /**
     * 리메이크 체크인
     */
    @POST("api/challenge/remake")
    suspend fun remake(@Body request: RemakeRequest): Response<ApiResponse<ChallengeCheckinDTO>>

    /**
     * 체크인 달력 조회
     */
    @GET("api/challenge/checkin-list")
    suspend fun getCheckinList(
        @Query("seasonId") seasonId: Long
    ): Response<ApiResponse<ChallengeCheckinListDTO>>
}
