/*
 * Reads all app restriction rows synchronously from the Room session DAO. It then replaces
 * allowedPackages with the package names of rows whose listType is 0.
 */
package com.landevia.todo

import com.landevia.todo.database.AppDatabase

/**
 * 从 Room 数据库加载白名单包名集合（app_restrictions 表，listType==0 为应用白名单），
 * 结果写入 allowedPackages。
 */
suspend fun LockActivity.loadWhitelistCache() {
    try {
        val db = AppDatabase.getInstance(this)
        val sessionDao = db.getSessionDao()

        // 创建白名单的 LiveData 查询（返回值未被观察）
        sessionDao.getAllAppRestrictionsLive()

        // 一次性查询白名单
        val list = sessionDao.getAllAppRestrictionsSync()

        val packages = list.filter { it.listType == 0 }.map { it.packageName }
        // Duplicate names collapse in the set; on any exception, allowedPackages keeps its
        // previous value.
        allowedPackages = packages.toSet()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
