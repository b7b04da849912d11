/*
 * Puts the geo databases that ship with the app (assets/geo: GeoIP.dat, GeoSite.dat) into the
 * engine's home directory, so the engine finds them without downloading any.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import java.io.File

/** The engine's home directory, where it reads its geo databases. */
val Context.clashDir: File
    get() = filesDir.resolve("clash")

/**
 * Copies each bundled geo database into [clashDir] unless a file of that name is already there
 * (a database the user or an update put there is kept).
 */
fun Context.ensureBundledGeoAssets() {
    val names = assets.list("geo") ?: return
    val home = clashDir.apply { mkdirs() }
    for (name in names) {
        val target = home.resolve(name)
        if (target.exists()) continue
        val partial = home.resolve("$name.tmp")
        assets.open("geo/$name").use { input ->
            partial.outputStream().use { input.copyTo(it) }
        }
        partial.renameTo(target)
    }
}
