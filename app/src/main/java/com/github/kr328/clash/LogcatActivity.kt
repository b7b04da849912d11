/*
 * The live logcat screen: while it is open, the service streams the engine's log lines to it
 * through an ILogObserver and each line is appended on the design's scope; closing the screen
 * stops the stream.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.LogcatDesign
import com.github.kr328.clash.service.remote.ILogObserver
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogcatActivity : BaseActivity<LogcatDesign>() {
    override suspend fun main() {
        val design = LogcatDesign(this)
        setContentDesign(design)

        val observer = object : ILogObserver {
            override fun newItem(log: LogMessage) {
                design.launch { design.appendMessage(log) }
            }
        }

        withClash { setLogObserver(observer) }
        try {
            awaitCancellation()
        } finally {
            withContext(NonCancellable) { withClash { setLogObserver(null) } }
        }
    }
}
