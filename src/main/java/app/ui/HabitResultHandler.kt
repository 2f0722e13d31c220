/*
 * Handles the results of two kinds of activity-result launches for the habit screen, chosen by
 * type. Type 0 expects a Boolean permission result and shows a toast when it is denied. Any other
 * type expects an ActivityResult and, on RESULT_OK, navigates to the habit editor: with no result
 * Intent the editor gets a null habit, otherwise the Intent extras are built into a HabitEntity.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.navigation.fragment.findNavController
import navigation.NavOptionsFactory
import com.landevia.todo.HabitFragment
import com.landevia.todo.R
import com.landevia.todo.model.HabitEntity

class HabitResultHandler(val fragment: HabitFragment, val type: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (type) {
            // The cast assumes that the launcher for type 0 returns a Boolean. Any other result
            // type throws ClassCastException.
            0 -> { val granted = result as Boolean
                if (!granted) Toast.makeText(fragment.requireContext(), "需要通知权限才能接收习惯提醒", Toast.LENGTH_SHORT).show()
            }
            else -> { val ar = result as ActivityResult
                // A cancelled result, or any code other than RESULT_OK, leaves the screen as it
                // is.
                if (ar.resultCode == Activity.RESULT_OK) { val data = ar.data
                    // No template data: open the editor for a new, empty habit
                    if (data == null) { val navCtrl = fragment.findNavController()
                        navCtrl.navigate(R.id.nav_habit_edit, Bundle().apply { putParcelable("habit", null) }, NavOptionsFactory.defaultNavOptions())
                    } else { val name = data.getStringExtra("name") ?: return
                        // Missing extras fall back to defaults, for example 7 for weeklyTarget and
                        // 1 for targetValue and increment. The time window and unit stay null when
                        // absent.
                        val entity = HabitEntity(name = name, iconId = data.getStringExtra("iconId") ?: "check", colorHex = data.getStringExtra("colorHex") ?: "#2E8B57", frequency = data.getStringExtra("frequency") ?: "daily", weeklyTarget = data.getIntExtra("weeklyTarget", 7), timeWindowStart = data.getStringExtra("timeWindowStart"), timeWindowEnd = data.getStringExtra("timeWindowEnd"), habitType = data.getStringExtra("habitType") ?: "simple", targetValue = data.getIntExtra("targetValue", 1), unit = data.getStringExtra("unit"), increment = data.getIntExtra("increment", 1))
                        val navCtrl = fragment.findNavController()
                        navCtrl.navigate(R.id.nav_habit_edit, Bundle().apply { putParcelable("habit", entity) }, NavOptionsFactory.defaultNavOptions())
                    }
                }
            }
        }
    }
}
