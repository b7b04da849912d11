/*
 * Suspending extension that forwards to queryProviders() with no added logic.
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.service.remote.IClashManager

suspend fun IClashManager.queryProvidersList() = queryProviders()
