/*
 * Serves the home challenge card. A Flow first emits a state rebuilt from the Room cache. It then
 * fetches the home challenge from the server, stores the season and registration, and emits the
 * fresh state. Every request goes through call, which turns a Retrofit response into a Result. The
 * state is Available when the user is not registered, RegisteredUpcoming before the start, and
 * Ongoing otherwise.
 */
package com.landevia.todo.repository

import android.content.Context
import app.lockdown.DateUtils
import app.ui.model.Available
import app.ui.model.ChallengeState
import app.ui.model.Ongoing
import app.ui.model.RegisteredUpcoming
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.ApiResponse
import com.landevia.todo.api.ChallengeCheckinDTO
import com.landevia.todo.api.ChallengeHomeDTO
import com.landevia.todo.api.ChallengeRegistrationDTO
import com.landevia.todo.api.CheckinRequest
import com.landevia.todo.api.RegisterRequest
import com.landevia.todo.api.RemakeRequest
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.ChallengeRegistrationEntity
import com.landevia.todo.model.ChallengeSeasonEntity
import com.landevia.todo.model.CheckinDayState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The home challenge: the server's state, cached in the challenge tables; register, check in, remake. */
class ChallengeRepository(context: Context) {
    private val auth = AuthManager.getInstance(context.applicationContext)
    private val dao = AppDatabase.getInstance(context.applicationContext).challengeSeasonDao()
    private val api get() = RetrofitClient.challengeApi
    /**
     * Server dates are yyyy-MM-dd strings parsed in the app's time zone, so they compare directly
     * with DateUtils.today().
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DateUtils.timeZone }

    /** The cached state first (if any), then the server's. */
    fun getHomeChallengeState(): Flow<ChallengeState> = flow {
        cachedState()?.let { emit(it) }
        // A failed fetch is dropped, leaving the collector with only the cached state; with no
        // cache, nothing is emitted at all.
        runCatching { fetchAndCache() }.getOrNull()?.let { emit(it) }
    }

    suspend fun prefetchAndCache() { fetchAndCache() }

    suspend fun register(seasonId: Long): Result<ChallengeRegistrationDTO> = call { api.register(RegisterRequest(seasonId)) }

    suspend fun checkin(todayMillis: Long): Result<ChallengeCheckinDTO> {
        // Uses the cached season whose range covers the day; if there is none, it fails locally
        // with code 3008 and sends no request.
        val seasonId = dao.getSeasons().firstOrNull { todayMillis in it.startDate..it.endDate }?.id
            ?: return Result.failure(ApiException(3008, "当前没有进行中的赛季"))
        return call { api.checkin(CheckinRequest(seasonId)) }
    }

    suspend fun remake(seasonId: Long, date: Date): Result<ChallengeCheckinDTO> = call { api.remake(RemakeRequest(seasonId, day.format(date))) }

    private suspend fun <T> call(request: suspend () -> Response<ApiResponse<T>>): Result<T> = runCatching {
        val response = request()
        (response.body() ?: throw ApiException(response.code(), "请求失败")).getDataOrThrow()
    }

    private suspend fun fetchAndCache(): ChallengeState {
        val home = call { api.getHomeChallenge() }.getOrThrow()
        val start = day.parse(home.startDate)!!.time
        val end = day.parse(home.endDate)!!.time
        val today = DateUtils.today()
        // The status is worked out locally from today against the parsed dates.
        val status = when {
            today < start -> ChallengeSeasonEntity.STATUS_UPCOMING
            today > end -> ChallengeSeasonEntity.STATUS_ENDED
            else -> ChallengeSeasonEntity.STATUS_ONGOING
        }
        val season = ChallengeSeasonEntity(home.seasonId, home.challengeType, home.seasonNo, home.title, start, end, status, home.posterUrl,
            home.dailyPointsRequirement ?: 40, home.remakePointsCost ?: 100, null)
        dao.upsertSeasons(listOf(season))
        // A null register time means the user has not registered for this season.
        if (home.registerTime == null) return Available(season, home.daysUntilStart)
        // The registration reuses the season id as its own id and uses user 0 when no user is
        // cached; an unparseable register time becomes today.
        val registration = ChallengeRegistrationEntity(home.seasonId, auth.getCachedUserId() ?: 0L, home.seasonId,
            runCatching { day.parse(home.registerTime)!!.time }.getOrDefault(today), null, home.status ?: ChallengeRegistrationEntity.STATUS_REGISTERED,
            home.checkedDays ?: 0, home.consecutiveDays ?: 0, home.remakeCount ?: 0)
        dao.upsertRegistration(registration)
        // Without a server countdown, it counts whole days to the start; for example, two and a
        // half days ahead gives 2.
        if (season.isUpcoming) return RegisteredUpcoming(season, registration, home.daysUntilStart ?: ((start - today) / 86_400_000L).toInt())
        val calendar = home.calendar.orEmpty().map { d ->
            CheckinDayState(day.parse(d.date)!!.time, d.dayNumber,
                CheckinDayState.DayStatus.values().firstOrNull { it.name == d.status } ?: CheckinDayState.DayStatus.FUTURE)
        }
        return Ongoing(season, registration, home.todayPoints ?: 0, home.canCheckinToday == true, calendar)
    }

    private suspend fun cachedState(): ChallengeState? {
        // Rebuilt from the first stored season only, with no points or calendar and check-in shown
        // as unavailable until the server answers.
        val season = dao.getSeasons().firstOrNull() ?: return null
        val registration = dao.getRegistration(auth.getCachedUserId() ?: 0L, season.id) ?: return Available(season, null)
        val today = DateUtils.today()
        if (today < season.startDate) return RegisteredUpcoming(season, registration, ((season.startDate - today) / 86_400_000L).toInt())
        return Ongoing(season, registration, 0, false, emptyList())
    }
}
