/*
 * Suspending extension that forwards to queryAll() with no added logic.
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.service.remote.IProfileManager

suspend fun IProfileManager.queryAllProfiles() = queryAll()
