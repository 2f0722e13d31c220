package com.landevia.todo.util

import androidx.fragment.app.Fragment

/**
 * 500ms 后若仍未结束再显示加载框；快于阈值的完成不会闪一下遮罩。
 * 挂在 [Fragment.getViewLifecycleOwner] 的 lifecycleScope 上，离开界面会随 Fragment 销毁而取消。
 */

suspend inline fun <T> Fragment.withLoadingDialog(crossinline block: suspend () -> T): T {
    val session = LoadingDialogSession(this)
    session.begin()
    return try {
        block()
    } finally {
        session.end()
    }
}
