package com.landevia.todo.repository

import android.app.Application
import android.content.Context
import android.content.Intent
import app.lockdown.AppInfo
import com.landevia.todo.database.AppDatabase
import com.landevia.todo.model.AppRestrictionEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App restriction repository
 */
internal class AppRestrictionRepository(context: Context) {
    private val restrictionDao = AppDatabase
        .getInstance(context)
        .appRestrictionDao()

    /**
     * The application context is kept rather than the passed one, so the repository never holds on
     * to an Activity.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Get all whitelisted apps, ordered by createdAt desc, for UI observation
     * whitelist changes are emitted automatically
     */
    val whitelist = restrictionDao.rows.live("SELECT * FROM app_restrictions WHERE listType = ? ORDER BY createdAt DESC", 0)

    val blacklist = restrictionDao.rows.live("SELECT * FROM app_restrictions WHERE listType = ? ORDER BY createdAt DESC", 1)

    suspend fun removePackageFromBlacklist(packageName: String) = withContext(Dispatchers.IO) { restrictionDao.deleteByPackageAndList(packageName, 1) }

    /** Launchable apps not yet on the blacklist. */
    suspend fun getBlacklistCandidates(application: Application): List<AppInfo> = withContext(Dispatchers.IO) {
        val listed = restrictionDao.getByListType(1).map { it.packageName }.toSet()
        getInstalledApps(application, false).filter { it.packageName !in listed }
    }

    suspend fun addToBlacklist(apps: List<AppInfo>) = withContext(Dispatchers.IO) {
        apps.forEach { restrictionDao.insertOrUpdate(AppRestrictionEntity(packageName = it.packageName, appName = it.appName, listType = 1, isSystemApp = it.isSystemApp)) }
    }

    /**
     * Get all whitelisted apps once
     */
    suspend fun getWhitelist(): List<AppRestrictionEntity> {
        // This runs on the caller's dispatcher, unlike the other methods here, which switch to IO.
        return restrictionDao.getByListType(0)
    }

    suspend fun getWhitelistCountOnce(): Int = withContext(Dispatchers.IO) { restrictionDao.getByListType(0).size }

    suspend fun removePackageFromWhitelist(packageName: String) = withContext(Dispatchers.IO) { restrictionDao.deleteByPackageAndList(packageName, 0) }

    suspend fun removePackagesFromWhitelist(packageNames: List<String>) = withContext(Dispatchers.IO) { restrictionDao.deletePackages(0, packageNames) }

    /** Launchable apps other than this one: the system apps when asked for, else the user apps. */
    private fun getInstalledApps(application: Application, includeSystemApps: Boolean?): List<AppInfo> {
        val pm = application.packageManager
        return pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .filter { it.packageName != application.packageName }
            .map { AppInfo(it.packageName, pm.getApplicationLabel(it).toString(), null, null, (it.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0, "default") }
            .filter { it.isSystemApp == (includeSystemApps == true) }
            .sortedBy { it.appName }
    }

    /**
     * Add apps to whitelist
     * @param packageNames package names to add
     */
    suspend fun addToWhitelist(apps: List<AppInfo>) =
        withContext(Dispatchers.IO) {
            // Each package is written in its own call, so a failure partway leaves the earlier
            // entries saved. An empty list writes nothing.
            apps.forEach { app ->
                restrictionDao.insertOrUpdate(
                    AppRestrictionEntity(
                        packageName = app.packageName,
                        appName = app.appName,
                        listType = 0,
                        isSystemApp = app.isSystemApp
                    )
                )
            }
        }

    /**
     * Get unrestricted app list
     * @param application application used to query installed apps
     * @param includeSystemApps true lists the system apps, false the user apps
     */
    suspend fun getUnrestrictedApps(application: Application, includeSystemApps: Boolean?): List<AppInfo> =
        withContext(Dispatchers.IO) {
            // Apps already on the whitelist are left out.
            var installedApps = getInstalledApps(application, includeSystemApps)
            val listed = restrictionDao.getByListType(0).map { it.packageName }.toSet()
            installedApps = installedApps.filter { it.packageName !in listed }
            return@withContext installedApps
        }

    /**
     * Search unrestricted apps
     * @param application application used to query installed apps
     * @param keyword search keyword (app name)
     * @param includeSystemApps true lists the system apps, false the user apps
     */
    suspend fun searchUnrestrictedApps(application: Application, keyword: String, includeSystemApps: Boolean?): List<AppInfo> =
        withContext(Dispatchers.IO) {
            var installedApps = getUnrestrictedApps(application, includeSystemApps)
            // This is a case-insensitive substring match on the app name. For example, "map"
            // matches "Maps", and an empty keyword keeps every app.
            return@withContext installedApps.filter { it.appName.contains(keyword, ignoreCase = true) }
        }
}
