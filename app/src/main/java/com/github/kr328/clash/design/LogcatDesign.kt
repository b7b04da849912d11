/*
 * The live logcat screen: the engine's log lines as they arrive, each row showing the entry's
 * level and time above its text, the newest at the bottom and kept in view.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.databinding.AdapterLogMessageBinding
import com.github.kr328.clash.design.databinding.DesignLogcatBinding
import com.nemu.clashfest.clash.alpha.R

class LogcatDesign(context: Context) : Design<Unit>(context) {
    /** The screen's views. */
    val binding = DesignLogcatBinding.inflate(LayoutInflater.from(context))

    /** The rows shown, oldest first. */
    val adapter = LogMessageAdapter()

    override val root: View
        get() = binding.root

    init {
        binding.root.findViewById<RecyclerView>(R.id.logcat_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LogcatDesign.adapter
        }
    }

    /** Appends [message] as the last row and scrolls to it. */
    fun appendMessage(message: LogMessage) {
        adapter.add(message)
        binding.root.findViewById<RecyclerView>(R.id.logcat_list).scrollToPosition(adapter.itemCount - 1)
    }

    /** One row per log entry: "level · time" and the message. */
    class LogMessageAdapter : RecyclerView.Adapter<LogMessageAdapter.Holder>() {
        class Holder(val binding: AdapterLogMessageBinding) : RecyclerView.ViewHolder(binding.root) {
            val level: TextView = binding.root.findViewById(R.id.log_level)
            val message: TextView = binding.root.findViewById(R.id.log_message)
        }

        /** The entries shown. */
        val messages = mutableListOf<LogMessage>()

        /** Adds [message] at the end. */
        fun add(message: LogMessage) {
            messages.add(message)
            notifyItemInserted(messages.size - 1)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(AdapterLogMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val entry = messages[position]
            val time = DateFormat.getTimeFormat(holder.itemView.context).format(entry.time)
            holder.level.text = "${entry.level.name} · $time"
            holder.message.text = entry.message
        }

        override fun getItemCount(): Int = messages.size
    }
}
