/*
 * Passes the given profile order to reorder as UUID strings, keeping list order, inside a launched
 * coroutine.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.launch

internal fun CoroutineScope.dashboardReorder(request: List<Profile>) {
    launch {
        withProfile { reorder(ArrayList(request.map { it.uuid.toString() })) }
    }
}
