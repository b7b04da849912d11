/*
 * The files screen of a profile: the entries of the folder shown (folders first), the folder's
 * path; tapping an entry asks to open the folder or the file, a long press opens its menu.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.AdapterFileBinding
import com.github.kr328.clash.design.databinding.DesignFilesBinding
import com.github.kr328.clash.design.model.File
import com.nemu.clashfest.clash.alpha.R

class FilesDesign(context: Context) : Design<FilesDesign.Request>(context) {
    /** What tapping an entry asks for. */
    sealed class Request {
        /** Show the entries of the folder [file]. */
        data class OpenDirectory(val file: File) : Request()

        /** Open the file [file]. */
        data class OpenFile(val file: File) : Request()

        /** Ask for a new name of [file] and rename it. */
        data class RenameFile(val file: File) : Request()

        /** Delete [file]. */
        data class DeleteFile(val file: File) : Request()

        /** Replace the content of [file] with a file the user picks. */
        data class ImportFile(val file: File) : Request()

        /** Save a copy of [file] where the user picks. */
        data class ExportFile(val file: File) : Request()
    }

    /** The screen's views. */
    val binding = DesignFilesBinding.inflate(LayoutInflater.from(context))

    /** The rows of the folder shown; the activity sets what a tap does. */
    val adapter = FileAdapter()

    override val root: View
        get() = binding.root

    init {
        binding.root.findViewById<RecyclerView>(R.id.files_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FilesDesign.adapter
        }
    }

    /** Shows [files] of the folder at [path]; [currentInBaseDir] tells it is the profile's own. */
    fun swapFiles(path: String, files: List<File>, currentInBaseDir: Boolean) {
        binding.currentInBaseDir = currentInBaseDir
        binding.root.findViewById<TextView>(R.id.files_path).text = path
        adapter.swap(files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name })))
    }

    /** One row per entry: its name, then its size (files) and when it changed. */
    class FileAdapter : RecyclerView.Adapter<FileAdapter.Holder>() {
        class Holder(val binding: AdapterFileBinding) : RecyclerView.ViewHolder(binding.root) {
            val name: TextView = binding.root.findViewById(R.id.file_name)
            val summary: TextView = binding.root.findViewById(R.id.file_summary)
        }

        /** Called with the tapped entry. */
        var onClick: (File) -> Unit = {}

        /** Called with the long-pressed entry. */
        var onMenu: (File) -> Unit = {}

        /** The entries shown. */
        var files: List<File> = emptyList()
            private set

        /** Replaces the rows with [files]. */
        fun swap(files: List<File>) {
            this.files = files
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(AdapterFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            val context = holder.itemView.context
            holder.name.text = if (file.isDirectory) "${file.name}/" else file.name
            val time = android.text.format.DateUtils.formatDateTime(
                context,
                file.lastModified,
                android.text.format.DateUtils.FORMAT_SHOW_DATE or android.text.format.DateUtils.FORMAT_SHOW_TIME,
            )
            holder.summary.text =
                if (file.isDirectory) time else "${Formatter.formatFileSize(context, file.size)} · $time"
            holder.itemView.setOnClickListener { onClick(file) }
            holder.itemView.setOnLongClickListener { onMenu(file); true }
        }

        override fun getItemCount(): Int = files.size
    }
}
