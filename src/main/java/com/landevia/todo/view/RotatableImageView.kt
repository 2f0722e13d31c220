/*
 * An AppCompatImageView whose only override, onDetachedFromWindow, does nothing beyond calling the
 * superclass.
 */
package com.landevia.todo.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RotatableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
