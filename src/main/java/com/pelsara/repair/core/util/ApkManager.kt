/*
 * Singleton with app helpers: numeric version comparison, the installed version name, and a
 * service-running check passed to MyApplication. It also clears or measures the internal and
 * external cache directories.
 */
package com.pelsara.repair.core.util

import android.content.Context
import com.pelsara.repair.activity.MyApplication
import java.io.File

/**
 * 应用版本、缓存管理
 */
class ApkManager private constructor() {

    companion object {
        private val instance = ApkManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * 比较版本号：v1 > v2 返回 1，相等 0，小于 -1
     */
    fun compareVersion(v1: String?, v2: String?): Int {
        // Compares part by part as integers, padding the shorter version with 0 and reading
        // non-numeric parts as 0; for example, 1.10 against 1.9 compares 10 with 9 and gives 1,
        // while 1.0 against 1 gives 0.
        val a = (v1 ?: "").split(".")
        val b = (v2 ?: "").split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.toIntOrNull() ?: 0
            if (x != y) return if (x > y) 1 else -1
        }
        return 0
    }

    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun isServiceRunning(context: Context, serviceName: String): Boolean =
        MyApplication.instance.isServiceRunning(context, serviceName)

    fun clearAllCache(context: Context) {
        // deleteRecursively also removes the cache directories themselves, not just what they
        // contain.
        context.cacheDir.deleteRecursively()
        context.externalCacheDir?.deleteRecursively()
    }

    fun getTotalCacheSize(context: Context): String {
        val size = dirSize(context.cacheDir) + dirSize(context.externalCacheDir)
        // Converts bytes to MB with two decimals, so 1572864 bytes gives 1.50MB; the format
        // follows the default locale's decimal mark.
        return String.format("%.2fMB", size / 1024.0 / 1024.0)
    }

    private fun dirSize(dir: File?): Long = dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}
