/*
 * The logs screen: the list of saved log files, a button that deletes them all and an action that
 * starts a new logcat capture. Both actions are sent to the activity as requests.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.DesignLogsBinding

class LogsDesign(context: Context) : Design<LogsDesign.Request>(context) {
    /** What the screen's header actions ask for. */
    sealed class Request {
        /** Delete every saved log file. */
        object DeleteAll : Request()

        /** Start capturing a new logcat. */
        object StartLogcat : Request()
    }

    /** The screen's views; the activity puts the log files into [DesignLogsBinding.recyclerList]. */
    val binding = DesignLogsBinding.inflate(LayoutInflater.from(context))

    override val root: View
        get() = binding.root

    init {
        binding.self = this
    }
}
