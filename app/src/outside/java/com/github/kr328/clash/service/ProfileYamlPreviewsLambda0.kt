/*
 * A single function object whose kind picks one of four behaviours for its argument. Kind 0 turns
 * a preview file into a path header plus text, kind 1 tests a package, kind 2 adds an undo action
 * to a snackbar, and any other kind toggles a profile's expansion. The first, second and flag
 * fields hold the values each branch casts and uses.
 */
package com.github.kr328.clash.service

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.github.kr328.clash.AccessControlActivity
import com.github.kr328.clash.design.RulesHubDesign
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.adapter.ProfileAdapterLambda8
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R
import java.io.File
import java.util.HashSet
import kotlin.io.readText
import org.yaml.snakeyaml.serializer.Serializer

internal class ProfileYamlPreviewsLambda0(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val flag: Boolean
) : (Any?) -> Any? {

    /**
     * Fixes kind at 2, so the object always runs the snackbar branch.
     */
    constructor(design: RulesHubDesign, text: String, flag: Boolean) : this(2, design, text, flag)

    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> {
                val file = arg as ProfileYamlPreviews.CachedFile
                // With flag set, the stored proposed text is used. Otherwise the file is resolved
                // under the directory in second and read, and a path leading outside that
                // directory throws. For example, "config.yaml" gives "# config.yaml" followed by a
                // newline and the text.
                val proposedYaml =
                    if (flag) {
                        file.proposedYaml
                    } else {
                        val resolved =
                            (first as Serializer).resolveCachedFile(second as File, file)
                                ?: throw IllegalArgumentException("Unsafe preview file path")
                        resolved.readText()
                    }
                "# ${file.relativePath}\n$proposedYaml"
            }
            1 -> {
                val info = arg as PackageInfo
                first as AccessControlActivity
                // A null application info passes only through the flag or set membership.
                val applicationInfo = info.applicationInfo
                // Kept when the flag is set, for non-system apps, or when already in the set
                flag ||
                    (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) ||
                    (second as HashSet<*>).contains(info.packageName)
            }
            2 -> {
                (arg as Snackbar).setAction(
                    R.string.undo,
                    ProfileAdapterLambda8(first as RulesHubDesign, second as String, flag)
                )
                Unit
            }
            else -> {
                // Without the flag nothing happens, and this branch returns Unit either way.
                if (flag) {
                    (first as ProfileAdapter).onExpandToggle.invoke(second as Profile)
                }
                Unit
            }
        }
}
