/*
 * The logs screen: lists the saved log files (newest first, with their time and size) and deletes
 * them all on request; "start logcat" opens the live logcat screen. Log files are kept in the "logs" folder of the app's cache.
 */
package com.github.kr328.clash

import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.LogsDesign
import com.nemu.clashfest.clash.alpha.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class LogsActivity : BaseActivity<LogsDesign>() {
    /** The folder of the saved log files. */
    private val logsDir: File
        get() = File(cacheDir, "logs")

    override suspend fun main() {
        val design = LogsDesign(this)
        setContentDesign(design)

        val adapter = LogFilesAdapter()
        design.binding.recyclerList.layoutManager = LinearLayoutManager(this)
        design.binding.recyclerList.adapter = adapter
        adapter.show(loadLogFiles())

        while (isActive) {
            when (design.requests.receive()) {
                LogsDesign.Request.DeleteAll -> {
                    withContext(Dispatchers.IO) { logsDir.deleteRecursively() }
                    adapter.show(loadLogFiles())
                }
                LogsDesign.Request.StartLogcat -> startActivity(LogcatActivity::class.intent)
            }
        }
    }

    /** The saved log files, newest first; empty when the folder is missing. */
    private suspend fun loadLogFiles(): List<File> = withContext(Dispatchers.IO) {
        logsDir.listFiles { f -> f.isFile }.orEmpty().sortedByDescending(File::lastModified)
    }

    /** One row per log file: its name, then when it was written and its size. */
    private class LogFilesAdapter : RecyclerView.Adapter<LogFilesAdapter.Holder>() {
        class Holder(val title: TextView, val summary: TextView, root: View) :
            RecyclerView.ViewHolder(root)

        private var files: List<File> = emptyList()

        /** Replaces the rows with [files]. */
        fun show(files: List<File>) {
            this.files = files
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val root = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            return Holder(root.findViewById(android.R.id.text1), root.findViewById(android.R.id.text2), root)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            val context = holder.itemView.context
            holder.title.text = file.name
            holder.summary.text = context.getString(
                R.string.logs_file_summary,
                DateUtils.formatDateTime(
                    context,
                    file.lastModified(),
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME,
                ),
                Formatter.formatFileSize(context, file.length()),
            )
        }

        override fun getItemCount(): Int = files.size
    }
}
