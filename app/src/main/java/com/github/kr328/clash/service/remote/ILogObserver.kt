/*
 * Remote callback that receives the engine's log lines one by one.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.LogMessage

interface ILogObserver {
    fun newItem(log: LogMessage)
}
