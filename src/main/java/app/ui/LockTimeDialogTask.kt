/*
 * A Runnable that, when run, shows LockActivity a dialog for spending a card or points, with one
 * flow for mode 0 and one for any other mode. Both flows take the same steps. A positive card
 * count gets the card confirmation. Otherwise, when points and cost are both known, they are
 * compared to offer either a points confirmation or a not-enough-points dialog that leads to
 * sharing. When either one is null, only a short toast appears. Each confirmation dialog passes
 * one Ref.BooleanRef to both its positive-button listener and its dismiss listener.
 */
package app.ui

import android.app.Dialog
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.landevia.todo.LockActivity

import kotlin.jvm.internal.Ref

class LockTimeDialogTask(val activity: LockActivity, val cardCount: Int?, val points: Int?, val cost: Int?, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // A null card count is treated as zero, so the card dialog is skipped and the
                // points branch decides.
                val c = cardCount ?: 0
                if (c > 0) {
                    // Ref.BooleanRef is a mutable boolean holder that starts false; handing the
                    // same instance to ProceedClickListener and the dismiss listener gives both of
                    // them one shared flag.
                    val isUsed = Ref.BooleanRef()
                    val b = AlertDialog.Builder(activity)
                    b.setTitle("\u5a31\u4e50\u5ef6\u65f6")
                    b.setMessage("\u60a8\u6709 ${c} \u5f20\u5ef6\u65f6\u5361\uff0c\u672c\u6b21\u5c06\u6d88\u8017 1 \u5f20\u3002")
                    b.setPositiveButton("\u7ee7\u7eed", ProceedClickListener(isUsed, 2))
                    // A null listener still lets the button dismiss the dialog, so cancelling
                    // reaches the dismiss listener without the positive listener having run.
                    b.setNegativeButton("取消", null)
                    // create() is used instead of the builder's show() so the show and dismiss
                    // listeners are attached before the dialog appears.
                    val dialog: Dialog = b.create()
                    dialog.setOnShowListener(LockActivityShowListener(activity, 2))
                    // The dismiss listener gets the card count, the raw and possibly null points
                    // and cost, and mode 1 here against mode 0 in the other flow.
                    dialog.setOnDismissListener((LockActivityDismissListener(activity, isUsed, c, points, cost, 1)))
                    dialog.show()
                } else {
                    // Both values are needed for the comparison; if either is null, the toast
                    // below is the only response.
                    if (points != null && cost != null) {
                        // After the null check the values are copied into plain Ints. For example,
                        // points 30 with cost 20 gives the confirmation, points 10 with cost 20
                        // gives the not-enough dialog, and equal values count as enough.
                        val p = points
                        val costVal = cost
                        if (p >= costVal) {
                            val isUsed = Ref.BooleanRef()
                            val b = AlertDialog.Builder(activity)
                            b.setTitle("\u5a31\u4e50\u5ef6\u65f6")
                            b.setMessage("\u5f53\u524d\u79ef\u5206\uff1a${p}\n\u672c\u6b21\u5c06\u6d88\u8017 ${costVal} \u79ef\u5206\u3002")
                            b.setPositiveButton("\u7ee7\u7eed", ProceedClickListener(isUsed, 3))
                            b.setNegativeButton("取消", null)
                            val dialog: Dialog = b.create()
                            dialog.setOnShowListener(LockActivityShowListener(activity, 3))
                            dialog.setOnDismissListener((PointsDialogDismissListener(activity, isUsed, p, costVal, 1)))
                            dialog.show()
                        } else {
                            val b = AlertDialog.Builder(activity)
                            b.setTitle("\u79ef\u5206\u4e0d\u8db3")
                            b.setMessage("\u5f53\u524d\u79ef\u5206\uff1a${p}\n\u672c\u6b21\u9700\u8981 ${costVal} \u79ef\u5206\u3002\n\n\u79ef\u5206\u4e0d\u8db3\uff0c\u9080\u8bf7\u597d\u53cb\u53ef\u83b7\u5f97\u5ef6\u65f6\u5361\u3002")
                            // LockDialogClickListener mode 5 opens the share screen with the
                            // referral-reward extra. This dialog gets no show or dismiss listener.
                            b.setPositiveButton("\u53bb\u5206\u4eab", LockDialogClickListener(activity, 5))
                            b.setNegativeButton("取消", null)
                            b.show()
                        }
                    } else {
                        Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u4f59\u989d\u4e0e\u4ef7\u683c\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                // Same steps as mode 0 but with other listener modes: ProceedClickListener and
                // LockActivityShowListener use 0 or 1, both dismiss listeners use mode 0, and the
                // share button uses mode 4.
                val c = cardCount ?: 0
                if (c > 0) {
                    val isUsed = Ref.BooleanRef()
                    val b = AlertDialog.Builder(activity)
                    b.setTitle("\u63d0\u524d\u89e3\u9501")
                    b.setMessage("\u60a8\u6709 ${c} \u5f20\u89e3\u9501\u5361\uff0c\u672c\u6b21\u5c06\u6d88\u8017 1 \u5f20\u3002")
                    b.setPositiveButton("\u7ee7\u7eed", ProceedClickListener(isUsed, 0))
                    b.setNegativeButton("取消", null)
                    val dialog: Dialog = b.create()
                    dialog.setOnShowListener(LockActivityShowListener(activity, 0))
                    dialog.setOnDismissListener((LockActivityDismissListener(activity, isUsed, c, points, cost, 0)))
                    dialog.show()
                } else {
                    if (points != null && cost != null) {
                        val p = points
                        val costVal = cost
                        if (p >= costVal) {
                            val isUsed = Ref.BooleanRef()
                            val b = AlertDialog.Builder(activity)
                            b.setTitle("\u63d0\u524d\u89e3\u9501")
                            b.setMessage("\u5f53\u524d\u79ef\u5206\uff1a${p}\n\u672c\u6b21\u5c06\u6d88\u8017 ${costVal} \u79ef\u5206\u3002")
                            b.setPositiveButton("\u7ee7\u7eed", ProceedClickListener(isUsed, 1))
                            b.setNegativeButton("取消", null)
                            val dialog: Dialog = b.create()
                            dialog.setOnShowListener(LockActivityShowListener(activity, 1))
                            dialog.setOnDismissListener((PointsDialogDismissListener(activity, isUsed, p, costVal, 0)))
                            dialog.show()
                        } else {
                            val b = AlertDialog.Builder(activity)
                            b.setTitle("\u79ef\u5206\u4e0d\u8db3")
                            b.setMessage("\u5f53\u524d\u79ef\u5206\uff1a${p}\n\u672c\u6b21\u9700\u8981 ${costVal} \u79ef\u5206\u3002\n\n\u79ef\u5206\u4e0d\u8db3\uff0c\u9080\u8bf7\u597d\u53cb\u53ef\u83b7\u5f97\u89e3\u9501\u5361\u3002")
                            // Mode 4 takes the same share-screen action as mode 5 in
                            // LockDialogClickListener.
                            b.setPositiveButton("\u53bb\u5206\u4eab", LockDialogClickListener(activity, 4))
                            b.setNegativeButton("取消", null)
                            b.show()
                        }
                    } else {
                        Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u4f59\u989d\u4e0e\u4ef7\u683c\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
