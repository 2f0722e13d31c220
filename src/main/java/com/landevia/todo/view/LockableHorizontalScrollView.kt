/*
 * A horizontal scroll view whose scrolling can be switched off. While scrollLocked is true, it
 * neither intercepts nor consumes touches, so they stay with child views or return to the parent.
 */
package com.landevia.todo.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class LockableHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.horizontalScrollViewStyle,
) : HorizontalScrollView(context, attrs, defStyle) {

    var scrollLocked: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false here leaves the gesture with the children instead of starting a scroll.
        if (scrollLocked) return false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (scrollLocked) return false
        return super.onTouchEvent(ev)
    }
}
