/*
 * Delivers an input method's committed content to a View and forwards finish callbacks.
 * commitContent may first request URI read permission, then repackages the description, content
 * URI, link URI and extras into a new content object for InputContentBridge. Each method casts
 * target, to View or to j1_2, and throws ClassCastException if target is not that type.
 */
package app.keyboard

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputContentInfo
import androidx.activity.result.i_2
import androidx.fragment.app.j1_2
import app.callback.OnFinishListener
import app.inputmethod.ContentReceiver
import app.viewcompat.InputContentBridge
import app.viewcompat.InputContentInfoBuilder

class InputContentCommitter(val target: Any) : OnFinishListener, ContentReceiver {

    override fun onFinish() {
        (target as j1_2).a()
    }

    override fun commitContent(inputContentInfo: i_2, flags: Int, opts: Bundle?): Boolean {
        val targetView = target as View
        var resultOpts = opts
        // 标志位 1：需要授予内容 URI 的读取权限
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                (inputContentInfo.b as InputContentHandle).requestPermission()
            } catch (e: Exception) {
                // A throwing permission request ends the commit with false before any content is
                // built or delivered.
                return false
            }
            val info = (inputContentInfo.b as InputContentHandle).getInputContentInfo() as InputContentInfo
            // Writes into a new Bundle, empty when opts is null, rather than into the caller's
            // opts.
            resultOpts = if (resultOpts == null) Bundle() else Bundle(resultOpts)
            resultOpts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }

        val rawInfo = ClipData(
            (inputContentInfo.b as InputContentHandle).getDescription(),
            ClipData.Item((inputContentInfo.b as InputContentHandle).getContentUri())
        )
        // 来源 2：输入法
        val contentInfo = i_2(rawInfo, 2)
        val linkUri = (inputContentInfo.b as InputContentHandle).getLinkUri()
        (contentInfo.b as InputContentInfoBuilder).setLinkUri(linkUri)
        (contentInfo.b as InputContentInfoBuilder).setExtras(resultOpts)
        // True only when performReceiveContent returns null; any other result makes the commit
        // return false.
        return InputContentBridge.performReceiveContent(targetView, (contentInfo.b as InputContentInfoBuilder).build()) == null
    }
}
