/*
 * Copies each animation frame's value onto a target, with kind deciding what target is cast to and
 * which property changes. Kinds 0 and 1 expect a Float value used as alpha, and any other kind
 * expects an Int height for a CollapsibleCalendarView. Because a wrong pairing of target, kind and
 * animator type fails at the cast, each listener must be built with the animator it serves.
 */
package ui.animation

import android.animation.ValueAnimator
import com.google.android.material.textfield.j_2
import com.landevia.todo.view.CollapsibleCalendarView

/**
 * Update listener shared by several animators, chosen by [kind]:
 * - [kind] 0: alpha of a [ViewFader]
 * - [kind] 1: alpha of a text field view
 * - other: height of a [CollapsibleCalendarView], with throttled relayout
 */
class AnimatedUpdateListener(
    val target: Any,
    val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val viewFader = target as ViewFader
                val alpha = animator.animatedValue as Float
                // The fraction is scaled to an integer from 0 to 255 with truncation, so 0.5
                // becomes 127; the raw fraction is kept in viewFader.alpha.
                viewFader.view.setAlpha((255 * alpha).toInt())
                viewFader.alpha = alpha
            }
            1 -> {
                val holder = target as j_2
                val alpha = animator.animatedValue as Float
                // Here the value is passed on as an unscaled Float.
                holder.d.setAlpha(alpha)
            }
            else -> {
                val view = target as CollapsibleCalendarView
                val height = animator.animatedValue as Int
                // Changes of 1 px or less are ignored, and layoutParams.height is only written for
                // larger steps.
                if (Math.abs(height - view.currentHeightPx) > 1) {
                    view.layoutParams.height = height
                    view.currentHeightPx = height
                    val now = System.currentTimeMillis()
                    // At most one requestLayout per layoutThrottleMs; frames inside that window
                    // update the height fields but request no layout.
                    if (now - view.lastLayoutTimeMs > view.layoutThrottleMs) {
                        view.requestLayout()
                        view.lastLayoutTimeMs = now
                    }
                }
            }
        }
    }
}
