/*
 * Handles clicks for many screens through one listener, where type selects both the class the host
 * must be and the action. Type 0 opens a confirmation dialog on the account deletion activity,
 * type 2 launches the habit template picker, and type 6 asks the activity's back dispatcher to go
 * back. The other types call navigateUp on the fragment's nav controller. The host is cast without
 * a check, so type and host must be paired correctly or the click throws ClassCastException.
 */
package app.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.landevia.todo.AccountDeletionActivity
import com.landevia.todo.AccountDeletionClickListener
import com.landevia.todo.FeedbackDetailFragment
import com.landevia.todo.HabitFragment
import com.landevia.todo.HabitTemplateActivity
import com.landevia.todo.InvitationRecordsFragment
import com.landevia.todo.LotteryHistoryFragment
import com.landevia.todo.LotteryWinShippingFragment
import com.landevia.todo.MemberUpgradeFragment
import com.landevia.todo.MyFeedbackFragment
import com.landevia.todo.PointsDetailFragment
import com.landevia.todo.ReferralRewardFragment
import com.landevia.todo.ReferralRewardHistoryFragment
import com.landevia.todo.StudyRoomCreateFragment
import com.landevia.todo.StudyRoomPublicFragment
import com.landevia.todo.ThemeAccentPickFragment

class ViewClickHandler(val host: Any, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            // The dialog only asks for confirmation. Whatever follows the positive button is done
            // by AccountDeletionClickListener in mode 1.
            0 -> { val a = host as AccountDeletionActivity
                val innerAction = AccountDeletionClickListener(a, 1)
                val builder = AlertDialog.Builder(a)
                builder.setTitle("注销账号")
                builder.setMessage("注销账号将导致：\n\n1. 所有个人数据被删除（任务、习惯、专注记录等）\n2. 账号信息将被清空\n3. 30天内可撤销此操作\n4. 30天后数据将永久无法恢复\n\n是否继续？")
                builder.setPositiveButton("继续", innerAction)
                builder.setNegativeButton("取消", null)
                builder.show()
            }
            1 -> { val f = host as FeedbackDetailFragment
                // Types 1, 3 to 5 and 7 to 12 differ only in the fragment class they cast to. Each
                // navigates up from the current destination.
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            // The template picker's result comes back through the fragment's
            // templateLauncher, not here.
            2 -> { val f = host as HabitFragment
                val intent = Intent(f.requireContext(), HabitTemplateActivity::class.java); f.templateLauncher.launch(intent)
            }
            3 -> { val f = host as InvitationRecordsFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            4 -> { val f = host as LotteryHistoryFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            5 -> { val f = host as LotteryWinShippingFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            6 -> { val f = host as MemberUpgradeFragment
                // Unlike the other back buttons, this one goes through the activity's
                // OnBackPressedDispatcher, so any registered back callbacks get the first chance
                // to handle it.
                f.requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            7 -> { val f = host as MyFeedbackFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            8 -> { val f = host as PointsDetailFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            9 -> { val f = host as ReferralRewardFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            10 -> { val f = host as ReferralRewardHistoryFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            11 -> { val f = host as StudyRoomCreateFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            12 -> { val f = host as StudyRoomPublicFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
            else -> { val f = host as ThemeAccentPickFragment
                val navCtrl = f.findNavController(); navCtrl.navigateUp()
            }
        }
    }
}
