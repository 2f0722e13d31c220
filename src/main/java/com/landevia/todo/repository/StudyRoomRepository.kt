/*
 * Wraps the study-room API for the app as one shared instance. It caches the current user's room
 * membership (GET /me) for five seconds and mirrors the room id into private preferences. Reads go
 * through getMeOrNull, which returns the cached value inside that window and otherwise fetches
 * while holding a mutex. create, join, update, leave and dissolve each reset the cache timestamp
 * to zero, so the next read goes back to the server. Most other calls pass straight to the API and
 * unwrap the response with getDataOrThrow or ensureSuccess.
 */
package com.landevia.todo.repository

import android.content.Context
import android.content.SharedPreferences
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.StudyRoomAnnouncementRequestDto
import com.landevia.todo.api.StudyRoomCreateRequestDto
import com.landevia.todo.api.StudyRoomJoinRequestDto
import com.landevia.todo.api.StudyRoomLookupRequestDto
import com.landevia.todo.api.StudyRoomMeDto
import com.landevia.todo.api.StudyRoomSummaryDto
import com.landevia.todo.api.StudyRoomUpdateRequestDto
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.studyroom.StudyRoom
import com.landevia.todo.sync.SyncManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 自习室仓库：GET /me 带短 TTL 缓存，并负责创建、加入、退出、解散等变更。
 */
class StudyRoomRepository(context: Context) {

    private val appContext = context.applicationContext

    /**
     * Holds current_room_id, which is written after a successful /me, create or join and removed
     * when /me yields no data or after leave or dissolve.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("study_room_prefs", Context.MODE_PRIVATE)

    private val authManager = AuthManager.getInstance(context.applicationContext)

    /** 序列化 GET /me，避免并发重复请求。 */
    private val mutex = Mutex()

    @Volatile
    private var lastFetchMillis: Long = 0L

    @Volatile
    var cachedMe: StudyRoomMeDto? = null
        private set

    /** GET /me 结果缓存有效期（毫秒）。 */
    private val CACHE_TTL_SPEC = 5_000L

    suspend fun getMeOrNull(): StudyRoomMeDto? {
        // Logged-out callers get null without touching the cache or the network.
        if (!authManager.isLoggedIn()) return null

        val now = System.currentTimeMillis()
        // Example: after a fetch that finished at t=10000, a call at t=14000 returns the cached
        // value, while a call at t=15000 falls through to the locked fetch.
        if (now - lastFetchMillis < CACHE_TTL_SPEC) {
            return cachedMe
        }

        mutex.withLock {
            // 二次检查
            val now2 = System.currentTimeMillis()
            // Coroutines that waited on the lock while another one fetched find a fresh timestamp
            // here, so they reuse its result instead of sending a second request.
            if (now2 - lastFetchMillis < CACHE_TTL_SPEC) {
                return cachedMe
            }
            val result = fetchMeFromApi()
            cachedMe = result
            // The timestamp is taken after the response arrives, so the five-second window starts
            // then. A null result is cached for the same window.
            lastFetchMillis = System.currentTimeMillis()
            return result
        }
    }

    /** 强制从 API 拉取 /me，不走缓存。 */
    private suspend fun fetchMeFromApi(): StudyRoomMeDto? {
        val res = RetrofitClient.studyRoomApi.getMe()
        // Any unsuccessful response, or a successful one without data, is treated as having no
        // room, and the stored id is removed.
        return if (res.isSuccess && res.data != null) {
            val dto = res.data!!
            prefs.edit().putLong("current_room_id", dto.roomId).apply()
            dto
        } else {
            prefs.edit().remove("current_room_id").apply()
            null
        }
    }

    suspend fun getCreateEligibility() =
        RetrofitClient.studyRoomApi.getCreateEligibility().getDataOrThrow()

    suspend fun create(request: StudyRoomCreateRequestDto): StudyRoomMeDto {
        val res = RetrofitClient.studyRoomApi.create(request)
        val data = res.getDataOrThrow()
        prefs.edit().putLong("current_room_id", data.roomId).apply()
        // The cache is invalidated before refreshing StudyRoom, so a getMeOrNull reached during
        // that refresh fetches anew rather than returning pre-create data.
        lastFetchMillis = 0L // 失效缓存
        cachedMe = null
        StudyRoom.refresh(appContext)
        return data
    }

    suspend fun join(code: String, password: String?): StudyRoomMeDto {
        // A blank or whitespace-only password is sent as null.
        val normalized = password?.takeIf { it.isNotBlank() }
        // The join code is trimmed so pasted codes with surrounding spaces still match.
        val res = RetrofitClient.studyRoomApi.join(StudyRoomJoinRequestDto(joinCode = code.trim(), password = normalized))
        val data = res.getDataOrThrow()
        prefs.edit().putLong("current_room_id", data.roomId).apply()
        lastFetchMillis = 0L
        cachedMe = null
        StudyRoom.refresh(appContext)
        return data
    }

    suspend fun update(roomId: Long, request: StudyRoomUpdateRequestDto): StudyRoomSummaryDto {
        val res = RetrofitClient.studyRoomApi.update(roomId, request)
        val data: StudyRoomSummaryDto = res.getDataOrThrow()
        // An update changes room details but not membership, so the stored room id is left as it
        // is and only the cache is dropped.
        lastFetchMillis = 0L
        cachedMe = null
        StudyRoom.refresh(appContext)
        return data
    }

    suspend fun leaderboard(roomId: Long, page: Int, size: Int) =
        RetrofitClient.studyRoomApi.leaderboard(roomId, page, size).getDataOrThrow()

    /**
     * A blank keyword is sent as null.
     */
    suspend fun listPublic(keyword: String?, page: Int, size: Int) =
        RetrofitClient.studyRoomApi
            .listPublic(keyword?.takeIf { it.isNotBlank() }, page, size)
            .getDataOrThrow()

    suspend fun lookup(code: String) =
        RetrofitClient.studyRoomApi.lookup(StudyRoomLookupRequestDto(code.trim())).getDataOrThrow()

    suspend fun listAnnouncements(roomId: Long) =
        RetrofitClient.studyRoomApi.listAnnouncements(roomId).getDataOrThrow()

    suspend fun markAnnouncementRead(roomId: Long, announcementId: Long) {
        RetrofitClient.studyRoomApi.markAnnouncementRead(roomId, announcementId).ensureSuccess()
    }

    suspend fun createAnnouncement(roomId: Long, content: String) =
        RetrofitClient.studyRoomApi
            .createAnnouncement(
                roomId,
                StudyRoomAnnouncementRequestDto(content = content),
            )
            .getDataOrThrow()

    suspend fun updateAnnouncement(
        roomId: Long,
        announcementId: Long,
        content: String,
    ) =
        RetrofitClient.studyRoomApi
            .updateAnnouncement(
                roomId,
                announcementId,
                StudyRoomAnnouncementRequestDto(content = content),
            )
            .getDataOrThrow()

    suspend fun kickMember(roomId: Long, userId: Long) {
        RetrofitClient.studyRoomApi.kickMember(roomId, userId).ensureSuccess()
    }

    suspend fun deleteAnnouncement(roomId: Long, announcementId: Long) {
        RetrofitClient.studyRoomApi.deleteAnnouncement(roomId, announcementId).ensureSuccess()
    }

    suspend fun previewUnderperformingToday(roomId: Long) =
        RetrofitClient.studyRoomApi.previewUnderperformingToday(roomId).getDataOrThrow()

    suspend fun removeUnderperformingToday(roomId: Long) =
        RetrofitClient.studyRoomApi.removeUnderperformingToday(roomId).getDataOrThrow()

    /**
     * Clears the stored id, the /me cache and the shared study-room stats held by SyncManager.
     */
    suspend fun leave() {
        RetrofitClient.studyRoomApi.leave()
        prefs.edit().remove("current_room_id").apply()
        lastFetchMillis = 0L
        cachedMe = null
        SyncManager.studyRoomStats = null
    }

    suspend fun dissolve(roomId: Long) {
        RetrofitClient.studyRoomApi.dissolve(roomId)
        // Clears the stored id and the /me cache; SyncManager's stats are not touched here.
        prefs.edit().remove("current_room_id").apply()
        lastFetchMillis = 0L
        cachedMe = null
    }

    companion object {
        @Volatile
        private var INSTANCE: StudyRoomRepository? = null

        /**
         * Uses double-checked locking on the companion so concurrent first calls create only one
         * instance. Only the application context is kept.
         */
        fun getInstance(context: Context): StudyRoomRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: StudyRoomRepository(context.applicationContext).also { INSTANCE = it }
            }
    }
}
