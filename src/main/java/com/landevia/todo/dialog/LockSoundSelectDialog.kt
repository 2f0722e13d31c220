/*
 * Builds and runs a bottom-sheet picker for lock-screen background music that merges three
 * built-in options with a track list fetched from the music API. Picking an entry either clears
 * playback and preferences, plays a bundled raw resource, reuses a downloaded file, or fetches a
 * download URL and saves the file first. Every outcome ends in saveSelection, which starts
 * playback and writes the choice to lockPrefs. Network and file work runs in lifecycleScope or on
 * Dispatchers.IO, and every UI touch is posted back to the main looper through runOnMainThread.
 */
package com.landevia.todo.dialog

import android.content.SharedPreferences
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.lockdown.LockDownUtils
import app.zalvebex.LockSoundAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.landevia.todo.LockActivity
import com.landevia.todo.R
import com.landevia.todo.databinding.DialogLockSoundSelectBinding
import com.landevia.todo.api.ApiException
import com.landevia.todo.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ChecklistItem
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 锁屏背景音乐选择
 * 会员音乐：本地有缓存则直接使用，否则获取链接下载后使用
 */
class LockSoundSelectDialog(
    context: LockActivity,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val lockPrefs: SharedPreferences,
    private val locked: Boolean,
    val onDismiss: () -> Unit
) : BottomSheetDialog(context, 0) {
    /**
     * Assigned in init before loadAndShowList runs, because the list callback and adapter setup
     * read it.
     */
    private val binding: DialogLockSoundSelectBinding

    // 定义音乐选项
    private val musicOptions = listOf(
        ChecklistItem("none", "none", "无音乐", false, null, null, false),
        ChecklistItem("free_valley_sunset", "free_valley_sunset", "山谷日落", false, null, null, false, R.raw.valley_sunset),
        ChecklistItem("free_serene_view", "free_serene_view", "宁静风景", false, null, null, false, R.raw.serene_view)
    )

    /**
     * Looks for "<musicId>.mp3" in the app's external Music directory, or in filesDir when
     * external storage is unavailable. This is the same folder and naming that downloadMusic
     * writes to, so key "abc" maps to abc.mp3 in both. Only existence is checked, not size or
     * content.
     */
    fun findCachedMusic(musicId: String): File? {
        val musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            ?: context.filesDir
        val file = File(musicDir, "$musicId.mp3")
        return if (file.exists()) {
            file
        } else {
            null
        }
    }

    /**
     * A bundled rawResId takes priority over cachedPath, and if neither is set nothing plays. The
     * preferences are still saved with music enabled. For built-in tracks cachedPath is null, and
     * putString with null removes the stored path.
     */
    fun saveSelection(option: ChecklistItem, cachedPath: String?) {
        // 播放音乐
        if (option.rawResId != null) {
            LockDownUtils.playBackgroundMusic(context, option.rawResId)
        } else if (cachedPath != null) {
            LockDownUtils.playBackgroundMusic(context, filePath = cachedPath)
        }

        // 保存配置
        lockPrefs.edit()
            .putBoolean("lock_background_music_enabled", true)
            .putString("lock_background_music_key", option.musicKey)
            .putString("lock_background_music_path", cachedPath)
            .apply()
    }

    /**
     * The content view is set before loadAndShowList so the RecyclerView exists when the posted
     * setup code reaches it.
     */
    init {
        // Initialize binding
        binding = DialogLockSoundSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setOnDismissListener(app.dialog.DismissListener(this))
        loadAndShowList()
    }

    private fun loadAndShowList() {
        // Any failed response or thrown exception yields an empty member list, so the three
        // built-in options still appear.
        lifecycleScope.launch {
            val memberTracks = try {
                val response = RetrofitClient.musicApi.getList()
                if (response.isSuccess && response.data != null) {
                    // DTOs without a musicKey are dropped. The id falls back to the key and the
                    // display name falls back to the key.
                    response.data!!.mapNotNull { dto ->
                        dto.musicKey?.let { key ->
                            val isMember = dto.isMemberOnly == true
                            // The cache lookup runs only for member tracks, so remote non-member
                            // tracks always report no local copy.
                            val hasCache = isMember && findCachedMusic(key) != null
                            ChecklistItem(
                                id = dto.id?.toString() ?: key,
                                musicKey = key,
                                displayName = dto.displayName ?: key,
                                isMemberOnly = isMember,
                                localPath = null,
                                downloadUrl = dto.downloadUrl,
                                isLocalAvailable = hasCache
                            )
                        }
                    }
                } else emptyList()
            } catch (e: Exception) {
                Log.e("LockSoundSelect", "获取音乐列表失败", e)
                emptyList()
            }

            // Built-in options come first, then remote tracks in API order.
            val allItems = musicOptions + memberTracks
            runOnMainThread {
                binding.rvMusicList.layoutManager = LinearLayoutManager(context)
                binding.rvMusicList.adapter = LockSoundAdapter { item ->
                    if (item.musicKey == "none") {
                        try {
                            LockDownUtils.player?.run {
                                if (isPlaying) stop()
                                release()
                            }
                        } catch (e: Exception) {
                            Log.e("LockBgMusic", "停止播放异常", e)
                        }
                        LockDownUtils.player = null
                        LockDownUtils.currentSource = null
                        lockPrefs.edit()
                            .putBoolean("lock_background_music_enabled", false)
                            .remove("lock_background_music_key")
                            .remove("lock_background_music_path")
                            .apply()
                        dismiss()
                    } else {
                        // Member tracks go through a gate on locked, then one of three routes:
                        // fetch a URL when none was listed, reuse the cached file, or download
                        // from the listed URL.
                        if (item.isMemberOnly) {
                            if (!locked) {
                                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
                                return@LockSoundAdapter
                            }
                            // With no listed URL, onMusicSelected asks the API for one before
                            // downloading.
                            item.downloadUrl ?: run {
                                lifecycleScope.launch { onMusicSelected(item) }
                                return@LockSoundAdapter
                            }
                            // A cached file skips the network entirely and is saved and played
                            // immediately.
                            val cached = findCachedMusic(item.musicKey)
                            if (cached != null && cached.exists()) {
                                saveSelection(item, cached.absolutePath)
                                dismiss()
                            } else {
                                lifecycleScope.launch { playMemberMusic(item) }
                            }
                        } else {
                            // Non-member entries pass no path, so only those with a rawResId
                            // actually play.
                            saveSelection(item, null)
                            dismiss()
                        }
                    }
                }
                (binding.rvMusicList.adapter as LockSoundAdapter).submitList(allItems)
            }
        }
    }

    /**
     * Always requests a fresh download URL for the track's key. Success requires both a successful
     * response and a non-null URL. Otherwise the server message is shown, or a default membership
     * prompt when the message is null.
     */
    private suspend fun onMusicSelected(item: ChecklistItem) {
        try {
            val urlResp = RetrofitClient.musicApi.getDownloadUrl(item.musicKey)
            if (urlResp.isSuccess && urlResp.data?.downloadUrl != null) {
                val url = urlResp.data!!.downloadUrl!!
                // The blocking download runs on the IO dispatcher. Its result is handed back to
                // the main thread to save and dismiss, or to show a failure toast.
                withContext(Dispatchers.IO) {
                    downloadMusic(url, item.musicKey)?.let { file ->
                        runOnMainThread {
                            saveSelection(item.copy(localPath = url), file.absolutePath)
                            dismiss()
                        }
                    } ?: runOnMainThread {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                runOnMainThread {
                    Toast.makeText(
                        context,
                        urlResp.message ?: "开通会员后可使用",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: ApiException) {
            // The ApiException's own message is shown as is. Any other exception is logged and
            // replaced with a generic retry message.
            runOnMainThread { Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show() }
        } catch (e: Exception) {
            Log.e("LockSoundSelect", "获取下载链接失败", e)
            runOnMainThread { Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Uses the item's listed URL when present and falls back to requesting one. A null URL from
     * either source shows the membership prompt instead of downloading.
     */
    private suspend fun playMemberMusic(item: ChecklistItem) {
        val url = item.downloadUrl ?: run {
            val resp = RetrofitClient.musicApi.getDownloadUrl(item.musicKey)
            if (resp.isSuccess) resp.data?.downloadUrl else null
        }
        if (url != null) {
            withContext(Dispatchers.IO) {
                downloadMusic(url, item.musicKey)?.let { file ->
                    runOnMainThread {
                        saveSelection(item.copy(localPath = url), file.absolutePath)
                        dismiss()
                    }
                } ?: runOnMainThread {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            runOnMainThread {
                Toast.makeText(context, "开通会员后可使用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Blocking network and file I/O; callers must run it off the main thread. Returns null on any
     * non-200 response or exception. A failed copy deletes the partial file so that findCachedMusic
     * does not report it as cached.
     */
    private fun downloadMusic(url: String, musicId: String): File? {
        return try {
            val musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                ?: context.filesDir
            musicDir.mkdirs()
            val file = File(musicDir, "$musicId.mp3")

            // The timeouts allow 15 s to connect and 60 s between reads. They do not cap the total
            // download time.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 60000
            connection.requestMethod = "GET"
            connection.connect()

            // This returns before the output file is opened, so a rejected response leaves nothing
            // on disk.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return null
            }

            try {
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                file.delete()
                throw e
            }

            file

        } catch (e: Exception) {
            Log.e("LockSoundSelect", "下载音乐失败", e)
            null
        }
    }

    /**
     * The runnable is always queued rather than run inline, even when the caller is already on the
     * main thread.
     */
    private fun runOnMainThread(runnable: () -> Unit) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
