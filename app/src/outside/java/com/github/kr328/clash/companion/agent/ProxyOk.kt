package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.design.ui.ToastDuration

/** Success callback that ignores its message and duration. */
internal val proxyOk: suspend (String, ToastDuration) -> Unit = { _, _ -> }
