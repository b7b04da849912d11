/*
 * A suspending IClashManager extension that returns queryDesyncStatus's result as Any?.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal val desyncStatusQuery: suspend IClashManager.() -> Any? = { queryDesyncStatus() }
