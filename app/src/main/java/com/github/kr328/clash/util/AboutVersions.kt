/*
 * The versions the About sheet and the companion summary show: the app's version name and its
 * numeric part, and the engine's tag (set at start by MainApplication) with its release part.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.common.BuildConfig
import com.github.kr328.clash.common.util.SubscriptionRequestHeaders

object AboutVersions {
    /** Three numeric parts with an optional leading v; group 1 holds them without the v. */
    val semver = Regex("""v?(\d+\.\d+\.\d+)""")

    /** The app's version name, e.g. "1.2.3-beta". */
    val app: String by lazy { BuildConfig.VERSION_NAME }

    /** The app's version as "x.y.z" ("1.2.3-beta" gives "1.2.3"); the whole name when it has no such part. */
    val appSemver: String by lazy { semver.find(app)?.groupValues?.get(1) ?: app }

    /** The engine's release tag ("v1.19.34-alpha" gives "v1.19.34"); empty while no tag is known. */
    val coreTag: String by lazy {
        SubscriptionRequestHeaders.releaseTag.find(core)?.groupValues?.get(1) ?: core
    }

    /** The engine's full tag as set at start; empty while no tag is known. */
    val core: String by lazy { SubscriptionRequestHeaders.coreTag?.trim().orEmpty() }
}
