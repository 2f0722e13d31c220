package membership

import android.content.Context
import com.landevia.todo.auth.AuthManager

/** Membership as the signed-in account's cached status holds it. */
object StatusChecker {
    suspend fun isPremiumMember(context: Context): Boolean = AuthManager.getInstance(context).isMemberActiveFromCache()
}
