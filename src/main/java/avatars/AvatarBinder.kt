/*
 * Draws a user's avatar. An uploaded URL is loaded with Glide and circle-cropped. Otherwise one
 * level-list drawable shows the preset portrait by image level over one of bgColors. The resolve
 * methods pick defaults from the user id when no choice is stored.
 */
package avatars

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.landevia.todo.R

/** 预设头像：25 个形象（图像层级 1..25）叠在 8 种背景色上；上传的头像按地址加载。 */
object AvatarBinder {
    val bgColors = intArrayOf(
        Color.parseColor("#FFE0B2"), Color.parseColor("#C8E6C9"), Color.parseColor("#BBDEFB"), Color.parseColor("#F8BBD0"),
        Color.parseColor("#D1C4E9"), Color.parseColor("#FFF9C4"), Color.parseColor("#B2EBF2"), Color.parseColor("#CFD8DC"),
    )

    /**
     * For example, userId 37 gives 37 % 25 + 1 = 13. A negative id gives a value of 0 or below,
     * which bind later clamps to 1.
     */
    fun resolvePresetId(presetId: Int?, userId: Long): Int = presetId ?: (userId % 25 + 1).toInt()

    /**
     * For example, userId 37 gives 37 % 8 = 5.
     */
    fun resolveBgId(bgId: Int?, userId: Long): Int = bgId ?: (userId % 8).toInt()

    fun bind(view: ImageView, presetId: Int?, bgId: Int?, avatarUrl: String?) {
        if (!avatarUrl.isNullOrBlank()) {
            Glide.with(view).load(avatarUrl).circleCrop().into(view)
            return
        }
        view.setImageResource(R.drawable.ic_avatar_preset)
        // Out-of-range ids clamp to the nearest end, so a missing or bad id still shows portrait
        // 1..25 and color 0..7.
        view.setImageLevel((presetId ?: 1).coerceIn(1, 25))
        view.setBackgroundColor(bgColors[(bgId ?: 0).coerceIn(0, 7)])
    }
}
