/*
 * Turns a value into a display label: kind 0 treats it as a key string, and any other kind uses
 * the route status's name. Both paths go through resolve.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.DesyncCatalog
import com.github.kr328.clash.core.model.DesyncRouteStatus
import com.github.kr328.clash.design.MainDesign
import com.nemu.clashfest.clash.alpha.R

internal class DesyncLabelFunction(private val catalog: DesyncCatalog?, private val design: MainDesign, private val kind: Int) : (Any?) -> Any {
  override fun invoke(value: Any?): Any {
    return when(kind) {
      0 -> resolve(value as String)
      else -> resolve((value as DesyncRouteStatus).name)
    }
  }
  // Maps a "desync-<id>" key to the service's display name, falling back to the key itself.
  private fun resolve(key: String): String {
    // The key must equal "desync-" plus the service id exactly, so id "7" matches only "desync-7".
    // A null catalog or no match leaves this null.
    val svcName =
      catalog?.services?.firstOrNull { "desync-"+it.id == key }?.name
    if (svcName != null) return svcName
    // Only keys with no matching service reach here, so a service whose id is "custom" wins over
    // the localized string.
    return when (key) {
      "desync-custom" -> design.context.getString(R.string.desync_custom_domains)
      else -> key
    }
  }
}
