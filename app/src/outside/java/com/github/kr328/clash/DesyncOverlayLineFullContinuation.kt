/*
 * A suspending IClashManager extension that returns queryDesyncCatalog's result as Any?.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal val desyncCatalogQuery: suspend IClashManager.() -> Any? = { queryDesyncCatalog() }
