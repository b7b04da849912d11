/*
 * Loads the details of a visible proxy group. Each request cancels the previous job held in the
 * shared reference and stores its own job there, so a newer request supersedes an older one.
 * Failures other than cancellation are swallowed.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private fun MainActivity.fetchGroupDetail(
    activeGroupDetailJob: Ref<Job?>,
    scope: CoroutineScope,
    design: MainDesign,
    request: Pair<Profile, String>,
) {
    val (_, groupName) = request
    // Cancel before launching, so the reference never loses track of a job that is still running.
    activeGroupDetailJob.value?.cancel()
    activeGroupDetailJob.value = scope.launch {
        try {
            dashboard.fetchVisibleProxyGroup(
                design,
                request.first,
                groupName,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Fetching group details is best effort; failures are ignored.
        }
    }
}
