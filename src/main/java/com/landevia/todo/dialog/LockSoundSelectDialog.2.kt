package com.landevia.todo.dialog

import android.content.SharedPreferences
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.toColorInt
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseDialog
import com.landevia.todo.LockActivity
import com.landevia.todo.R
import com.landevia.todo.databinding.DialogLockSoundSelectBinding
import common.ChecklistItem
import kotlinx.coroutines.launch
import app.lockdown.LockDownUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Bottom dialog letting the user pick lock-screen background music; the choice is written to
 * lockPrefs and onDismiss runs whenever the dialog closes.
 */
class LockSoundSelectDialog(
    context: LockActivity,
    private val lifecycleScope: LifecycleCoroutineScopeImpl,
    private val lockPrefs: SharedPreferences,
    private val locked: Boolean,
    private val onDismiss: () -> Unit
) : BaseDialog(context, 0) {
    private val binding: DialogLockSoundSelectBinding

    // 定义音乐选项
    private val musicOptions = listOf(
        ChecklistItem("none", "none", "无音乐", false, null, null, false),
        ChecklistItem("free_valley_sunset", "free_valley_sunset", "山谷日落", false, R.raw.valley_sunset, null, false),
        ChecklistItem("free_serene_view", "free_serene_view", "宁静风景", false, R.raw.serene_view, null, false)
    )

    /**
     * Looks for "<musicId>.mp3" in the same directory downloadMusic writes to: external music
     * files dir, or internal filesDir when external storage is unavailable. Returns null when the
     * file is absent.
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
     * Plays first, then saves. A bundled raw resource wins over cachedPath; with neither, nothing
     * plays but prefs are still saved. The enabled flag is written true even for the "none"
     * option, so the stored key, not the flag, tells whether music is off.
     */
    fun saveSelection(option: ChecklistItem, cachedPath: String?) {
        // 播放音乐
        if (option.rawResId != null) {
            LockDownUtils.playBackgroundMusic(context, option.rawResId)
        } else if (cachedPath != null) {
            LockDownUtils.playBackgroundMusic(context, path = cachedPath)
        }

        // 保存配置
        lockPrefs.edit()
            .putBoolean("lock_background_music_enabled", true)
            .putString("lock_background_music_key", option.key)
            .putString("lock_background_music_path", cachedPath)
            .apply()
    }

    /**
     * Binding must be inflated and set before loadAndShowList, which touches binding.rvMusicList.
     */
    init {
        // Initialize binding
        binding = DialogLockSoundSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setOnDismissListener { onDismiss() }
        loadAndShowList()
    }

    /**
     * The list is static, so the coroutine only defers adapter setup onto the lifecycle scope;
     * nothing here suspends.
     */
    private fun loadAndShowList() {
        lifecycleScope.launch {
            // 设置列表
            binding.rvMusicList.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_music_select, parent, false)
                        return object : RecyclerView.ViewHolder(view) {}
                    }

                    // Each row gets its click handler on bind; keys outside the when branches
                    // leave status and button as inflated, with no listener set here.
                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        val option = musicOptions[position]
                        val tvName = holder.itemView.findViewById<TextView>(R.id.tv_music_name)
                        val tvStatus =
                            holder.itemView.findViewById<TextView>(R.id.tv_status)
                        val btnAction =
                            holder.itemView.findViewById<Button>(R.id.btn_action)

                        tvName.text = option.name

                        when (option.key) {
                            "none" -> {
                                tvStatus.text = "无音乐"
                                tvStatus.setTextColor("#888888".toColorInt())
                                btnAction.visibility = View.GONE
                                // Saving with a null path and no raw resource starts no playback,
                                // so this row only records the "none" key.
                                holder.itemView.setOnClickListener {
                                    saveSelection(option, null)
                                    Toast.makeText(context, "已关闭背景音乐", Toast.LENGTH_SHORT).show()
                                    dismiss()
                                }
                            }

                            "free_valley_sunset", "free_serene_view" -> {
                                // 免费音乐直接可用
                                tvStatus.text = "免费使用"
                                tvStatus.setTextColor("#00AA00".toColorInt())
                                btnAction.visibility = View.GONE

                                // Free tracks carry a raw resource id, so no cached path is
                                // needed.
                                holder.itemView.setOnClickListener {
                                    saveSelection(option, null)
                                    Toast.makeText(
                                        context,
                                        "已设置为：${option.name}",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dismiss()

                                }
                            }
                        }

                    }

                    override fun getItemCount() = musicOptions.size
                }
            }
        }
    }

    /**
     * Blocking network and file I/O; callers must run it off the main thread. Returns null on any
     * non-200 response or exception. A failed copy can leave a partial file that findCachedMusic
     * would then report as cached.
     */
    private fun downloadMusic(url: String, musicId: String): File? {
        return try {
            val musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                ?: context.filesDir
            musicDir.mkdirs()
            val file = File(musicDir, "$musicId.mp3")

            val connection = URL(url).openConnection() as HttpURLConnection
            // Timeouts in milliseconds: 15 s to connect, 60 s between reads.
            connection.connectTimeout = 15000
            connection.readTimeout = 60000
            connection.requestMethod = "GET"
            connection.connect()

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return null
            }

            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            file

        } catch (e: Exception) {
            Log.e("LockSoundSelect", "下载音乐失败", e)
            null
        }
    }

    /**
     * Posts to the main looper so UI work can follow a background download.
     */
    private fun runOnMainThread(runnable: () -> Unit) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
