/*
 * Passes the given profile order to reorder as UUID strings, keeping list order, inside a launched
 * coroutine.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun CoroutineScope.dashboardReorder(request: List<Profile>) {
    launch {
        withProfile { reorder(request.map { it.uuid.toString() }) }
    }
}
