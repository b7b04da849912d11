/*
 * Stand-in for the native engine library's log callback type: the engine calls received with
 * each log entry as a JSON LogMessage ({"level", "message", "time"}).
 */
package com.github.kr328.clash.core.bridge

interface LogcatInterface {
    /**
     * One log entry from the engine, as JSON.
     */
    fun received(message: String)
}
