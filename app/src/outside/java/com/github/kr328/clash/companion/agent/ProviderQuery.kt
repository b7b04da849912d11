package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager

/** Queries the providers known to the clash service. */
internal val providerQuery: IClashManager.() -> Any? = { queryProviders() }
