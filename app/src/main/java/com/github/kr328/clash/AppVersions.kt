/*
 * Compares app version names such as release tags ("v1.2.10") with the installed version
 * ("1.2.3-beta").
 */
package com.github.kr328.clash

/**
 * Compares the numeric parts of two version names, part by part ("v1.10" is newer than "1.9"; a
 * missing part counts as 0); a leading "v" and anything after the numbers are ignored. Returns a
 * positive number when [a] is newer, 0 when equal, a negative number when older.
 */
fun compareVersions(a: String, b: String): Int {
    val left = versionParts(a)
    val right = versionParts(b)
    for (i in 0 until maxOf(left.size, right.size)) {
        val diff = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
        if (diff != 0) return diff
    }
    return 0
}

private fun versionParts(version: String): List<Int> =
    Regex("""^v?(\d+(?:\.\d+)*)""").find(version.trim())?.groupValues?.get(1)
        ?.split('.')?.map { it.toIntOrNull() ?: 0 }
        ?: emptyList()
