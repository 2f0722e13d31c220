/*
 * Runs process-wide startup. It wires AuthManager callbacks into RetrofitClient, sets up the
 * WeChat SDK, SyncManager and NetworkState, and starts background coroutines on the shared IO
 * scope. It registers a foreground observer that holds a mutable timestamp, which
 * checkSessionAndSync uses to throttle itself. It then forces the light theme unless a logged-in
 * member is cached, applies the stored night mode, and schedules alarms.
 */
package com.landevia.todo

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.landevia.todo.api.Ipv4PreferDns
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import com.landevia.todo.data.ThemeSettings
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.sync.SyncManager
import com.landevia.todo.utils.AlarmScheduler
import com.landevia.todo.utils.ClientIdInstallSalt
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import network.NetworkState
import okhttp3.OkHttpClient
import java.io.InputStream
import java.util.concurrent.TimeUnit

class LandeViaApplication : Application() {

    /**
     * Opened on first access. A failure is logged and rethrown, so the caller gets the exception
     * and Kotlin lazy runs the initializer again on the next access.
     */
    val database: AppDatabase by lazy {
        try {
            AppDatabase.getInstance(this)
        } catch (e: Exception) {
            android.util.Log.e("LandeViaApp", "[DB_INIT_ERROR] 数据库初始化失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * SupervisorJob keeps one failing launch from cancelling the other children on this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        
        // 初始化 AuthManager
        val authManager = AuthManager.getInstance(this)
        RetrofitClient.setTokenProvider { authManager.getValidAccessToken() }
        RetrofitClient.setUnauthorizedRefresher { authManager.refreshAccessTokenAfterUnauthorized() }
        // The emitter only launches a coroutine, so whichever network thread reports the
        // revocation returns without waiting for AuthManager.
        RetrofitClient.setSessionRevokedEmitter { reason ->
            scope.launch { authManager.notifySessionRevoked(reason) }
        }

        // 微信 SDK 初始化，在 LandeViaApplication 中进行
        if ("YOUR_WECHAT_APP_ID".isNotBlank()) {
            WXAPIFactory.createWXAPI(
                this,
                "YOUR_WECHAT_APP_ID",
                true
            ).registerApp("YOUR_WECHAT_APP_ID")
        }

        scope.launch {
            authManager.revokeEventsFlow.collect { }
        }
        
        SyncManager.appContext = applicationContext
        NetworkState.init(this)

        // 应用启动时：将本地数据归属与登录态对齐
        scope.launch {
            AuthManager.getInstance(this@LandeViaApplication)
                .syncLocalDataOwnerFromSessionIfNeeded()
        }
        // 预取安装随机盐
        scope.launch { ClientIdInstallSalt.getOrCreate(this@LandeViaApplication) }
        // A mutable holder passed to the observer so the last-check time survives between
        // foreground events. Starting at 0 means the first check is never throttled, because now
        // minus 0 is far above any interval.
        val lastSessionCheckMs = Ref.LongRef().apply { element = 0L }

        ProcessLifecycleOwner.get().lifecycle.addObserver(AppForegroundObserver(this, lastSessionCheckMs))

        // 全局 Glide：使用带 IPv4 优先 DNS 的 HTTP 客户端，超时 30 秒
        val globalClient = OkHttpClient.Builder().apply {
            dns(Ipv4PreferDns)
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
        }
        // Replacing the GlideUrl-to-stream loader makes every Glide network image load go through
        // this client's DNS and timeouts.
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(globalClient.build()))

        // 未登录时，如果 themeName 不是 "light"，则强制设为 "light"，并保存
        runBlocking {
            val themeName = ThemeSettings.getThemeMode(this@LandeViaApplication)
            if(!authManager.isLoggedIn()){
                if(themeName != "light"){
                    ThemeSettings.setThemeMode(this@LandeViaApplication, "light")
                }
            }
            // 登录成功，但未会员，主题设为 light
            else if(!authManager.isMemberActiveFromCache()){
                if(themeName != "light"){
                    ThemeSettings.setThemeMode(this@LandeViaApplication, "light")
                }
            }
        }

        // 恢复存储的主题
        val themeName = ThemeSettings.getThemeMode(this)
        val nightMode = ThemeSettings.nightMode(themeName)
        AppCompatDelegate.setDefaultNightMode(nightMode)

        // 初始化音效系统，然后初始化提醒
        try {
            AlarmScheduler.scheduleDailySummaryIfNeeded(this)
            // Both calls share one try block, so if scheduleDailySummaryIfNeeded throws,
            // scheduleAlarms is skipped and startup continues after logging.
            AlarmScheduler.scheduleAlarms(this)
        } catch (e: Exception) {
            android.util.Log.e("LandeViaApp", "[APP_START_ERROR] 音效系统初始化失败: ${e.message}", e)
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * 仅在已同意协议且已登录时，最多每 [minIntervalMillis] 拉一次用户信息并按需触发一次同步。
     */
    internal suspend fun checkSessionAndSync(lastCheckTime: Ref.LongRef, minIntervalMillis: Long) {
        val prefs = applicationContext.getSharedPreferences("legal_consent", MODE_PRIVATE)
        val userNoticeAccepted = prefs.getBoolean("user_notice_accepted", false) // 本地记录用户是否已同意协议
        if (!userNoticeAccepted) return // 未同意协议时跳过
        val authManager = AuthManager.getInstance(this)
        if (!authManager.isLoggedIn()) return // 未登录时不同步
        val now = System.currentTimeMillis()
        // For example, with minIntervalMillis 60000, a last check at 1000 and now at 50000, the
        // gap of 49000 is less than 60000, so the method returns. The timestamp is set before the
        // network calls, so a failed refresh still counts as a check.
        if (now - lastCheckTime.element < minIntervalMillis) return
        lastCheckTime.element = now

        SyncManager.refreshUserInfoOnly() // 拉取用户信息
        // 有待同步且上次同步未成功（或无法读取记录）时补 sync
        if (SyncManager.hasPendingSync()) {
            val sp = SyncManager.appContext
                ?.getSharedPreferences("landevia_sync", MODE_PRIVATE)
            // A missing key defaults to true, so a device with no sync record does not trigger a
            // sync. A null appContext yields false, which does trigger one.
            val lastDetailSuccess = sp?.getBoolean("last_sync_success", true) ?: false
            if (!lastDetailSuccess) {
                SyncManager.triggerSync()
            }
        }
    }
}
