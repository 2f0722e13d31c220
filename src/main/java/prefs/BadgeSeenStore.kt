/*
 * Writes seen fingerprints to mine_badge_seen under keys suffixed with the user id, such as
 * lottery_fp_42. apply writes them in the background.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** The mine tab's "seen" fingerprints, per user, kept on this device. */
class BadgeSeenStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("mine_badge_seen", Context.MODE_PRIVATE)

    fun saveLotterySeen(userId: Long, fingerprint: String) = prefs.edit().putString("lottery_fp_$userId", fingerprint).apply()

    fun saveShareSeen(userId: Long, fingerprint: String) = prefs.edit().putString("share_fp_$userId", fingerprint).apply()
}
