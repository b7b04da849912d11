/*
 * Suspending extension that passes the UUID unchanged to queryByUUID().
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.service.remote.IProfileManager

suspend fun IProfileManager.queryProfileById(uuid: java.util.UUID) = queryByUUID(uuid)
