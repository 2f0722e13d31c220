package com.landevia.todo.repository

import android.app.Application
import android.content.Context
import com.landevia.todo.database.AppDatabase
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App restriction repository
 */
internal class AppRestrictionRepository(context: Context) {
    private val restrictionDao = AppDatabase
        .getInstance(context)
        .getSessionDao()

    /**
     * The application context is kept rather than the passed one, so the repository never holds on
     * to an Activity.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Get all whitelisted apps, ordered by createdAt desc, for UI observation
     * whitelist changes are emitted automatically
     */
    val whitelist = restrictionDao.getAllRestrictions()

    /**
     * Get all whitelisted apps once
     */
    suspend fun getWhitelist(): List<AppRestrictionEntity> {
        // This runs on the caller's dispatcher, unlike the other methods here, which switch to IO.
        return restrictionDao.getAllRestrictionsSync()
    }

    /**
     * Add apps to whitelist
     * @param packageNames package names to add
     */
    suspend fun addToWhitelist(packageNames: ArrayList<String>) =
        withContext(Dispatchers.IO) {
            // Each package is written in its own call, so a failure partway leaves the earlier
            // entries saved. An empty list writes nothing.
            packageNames.forEach { packageName ->
                restrictionDao?.insertOrUpdate(
                    AppRestrictionEntity(
                        packageName = packageName,
                        restrictionType = RestrictionType.HARD, // whitelist use HARD type
                        listType = ListType.WHITELIST
                    )
                )
            }
        }

    /**
     * Get unrestricted app list
     * @param application application used to query installed apps
     * @param onlyCurrentUser whether to only query current user apps
     */
    suspend fun getUnrestrictedApps(application: Application, onlyCurrentUser: Boolean?): List<AppInfo> =
        withContext(Dispatchers.IO) {
            // onlyCurrentUser is passed through unchanged, including null.
            var installedApps = getInstalledApps(application, onlyCurrentUser)
            return@withContext installedApps
        }

    /**
     * Search unrestricted apps
     * @param application application used to query installed apps
     * @param keyword search keyword (app name)
     * @param onlyCurrentUser whether to only query current user apps
     */
    suspend fun searchUnrestrictedApps(application: Application, keyword: String, onlyCurrentUser: Boolean?): List<AppInfo> =
        withContext(Dispatchers.IO) {

            var installedApps = getInstalledApps(application, onlyCurrentUser)
            // This is a case-insensitive substring match on the app name. For example, "map"
            // matches "Maps", and an empty keyword keeps every app.
            return@withContext installedApps.filter { it.appName.contains(keyword, ignoreCase = true) }
        }
}
