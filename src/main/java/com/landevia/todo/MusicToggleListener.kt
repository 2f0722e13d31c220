/*
 * Adapts the activity to a no-argument callback that replays background music, then refreshes the
 * button tint.
 */
package com.landevia.todo

/**
 * 点击回调：调用 playBackgroundMusic() 重新播放背景音乐，再 updateMusicButtonTint() 刷新按钮着色。
 */
class MusicToggleListener(
    private val activity: LockActivity,
) : () -> Unit {
    override fun invoke() {
        activity.playBackgroundMusic()
        activity.updateMusicButtonTint()
    }
}
