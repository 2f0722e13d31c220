/*
 * Answers membership in three ways, all from AuthManager's cached status.
 */
package membership

import android.content.Context
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.runBlocking

/** Membership as the signed-in account's cached status holds it. */
object StatusChecker {
    /** Membership from the cached account as last read; false until it is read. */
    fun isPremium(context: Context): Boolean = AuthManager.getInstance(context).userFlow.value?.isMemberActive == true

    /**
     * Suspends while the cached status is read.
     */
    suspend fun isPremiumMember(context: Context): Boolean = AuthManager.getInstance(context).isMemberActiveFromCache()

    /**
     * Blocks the calling thread until that read ends.
     */
    fun isMember(context: Context): Boolean = runBlocking { isPremiumMember(context) }
}
