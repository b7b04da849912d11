/*
 * The files screen's per-file menu: a bottom sheet whose actions (rename, delete, import, export)
 * ask the files screen to act on the file.
 */
package com.github.kr328.clash

import android.view.LayoutInflater
import com.github.kr328.clash.design.FilesDesign
import com.github.kr328.clash.design.databinding.DialogFilesMenuBinding
import com.github.kr328.clash.design.model.File
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Shows the per-file action menu in a bottom sheet dialog.
 */
internal class FilesDesignMenu(private val receiver: FilesDesign) : (File) -> Unit {
    override fun invoke(file: File) {
        val dialog = BottomSheetDialog(receiver.context)

        // Inflated with no parent and without attaching, because the dialog takes the root view
        // through setContentView below.
        val view = DialogFilesMenuBinding.inflate(
            LayoutInflater.from(receiver.context),
            null,
            false,
        )

        // The layout's bound variables receive the design, the dialog, the file and two flags read
        // from the design's binding when the menu opens.
        view.master = receiver
        view.self = dialog
        view.file = file
        view.currentInBase = receiver.binding.currentInBaseDir
        view.configurationEditable = receiver.binding.configurationEditable

        // The content is set before show, so the sheet appears with its menu already in place.
        dialog.setContentView(view.root)
        dialog.show()
    }
}
