/*
 * The brand the main screen paints: the active profile's brand manifest and the path of the logo
 * stored for it (null when there is none).
 */
package com.github.kr328.clash.design.branding

import com.github.kr328.clash.common.branding.BrandManifest

data class BrandHolder(
    /** The manifest; an empty one when the active profile carries no brand. */
    val manifest: BrandManifest = BrandManifest(),
    /** The stored logo file for the current day/night mode, or null. */
    val logoPath: String? = null,
)
