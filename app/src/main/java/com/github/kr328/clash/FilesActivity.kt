/*
 * The files screen of the profile named by the intent's uuid: lists the profile's folder, opens
 * a sub-folder on tap (back returns to the folder above, and leaves from the profile's own), and
 * opens the profile's config.yaml in the configuration screen; a long press opens an entry's menu
 * to rename or delete it, replace its content from a picked file or save a copy elsewhere.
 */
package com.github.kr328.clash

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.FilesDesign
import com.github.kr328.clash.design.dialog.requestModelTextInput
import com.github.kr328.clash.design.model.File
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the folder of the profile whose uuid the intent carries, under importedDir, and keeps the
 * folder being viewed in the local current. Each loop round redraws that folder, then handles one
 * request from the design, so every change shows on the next round. The back callback does not
 * change current itself: it sends an OpenDirectory request for the parent folder, so back goes
 * through the same loop. All file work runs on the IO dispatcher.
 */
class FilesActivity : BaseActivity<FilesDesign>() {
    override suspend fun main() {
        // With no uuid in the intent, the activity finishes before any design is set.
        val uuid = intent.uuid ?: return finish()
        val base = importedDir.resolve(uuid.toString())
        var current = base

        val design = FilesDesign(this)
        design.adapter.onClick = FilesDesignOpen(design)
        design.adapter.onMenu = FilesDesignMenu(design)
        setContentDesign(design)
        // This runs in its own coroutine, so the first listing does not wait on the profile query;
        // only a File-type profile marks the configuration as editable.
        launch { design.binding.configurationEditable = withProfile { queryByUUID(uuid) }?.type == Profile.Type.File }

        // The callback starts disabled, and the loop turns it on whenever current is below base.
        val up = onBackPressedDispatcher.addCallback(this, enabled = false) {
            val parent = current.parentFile ?: base
            // From base/a/b the parent is base/a with id "a"; from a folder directly under base
            // the relative path is "", and resolving "" gives base again.
            design.clicked(FilesDesign.Request.OpenDirectory(File(parent.relativeTo(base).path, parent.name, 0, 0, true)))
        }

        while (isActive) {
            // base itself has the empty relative path, so it is shown as "/".
            design.swapFiles(current.relativeTo(base).path.ifEmpty { "/" }, list(base, current), current == base)
            // At base the callback is off, so back leaves the screen.
            up.isEnabled = current != base

            when (val request = design.requests.receive()) {
                is FilesDesign.Request.OpenDirectory -> current = base.resolve(request.file.id)
                is FilesDesign.Request.OpenFile -> if (request.file.id == "config.yaml") {
                    startActivity(ProfileConfigActivity::class.intent.apply { setUUID(uuid) })
                }
                is FilesDesign.Request.RenameFile -> {
                    // The check refuses blank names and any name with '/', so a rename stays in
                    // the same folder.
                    val name = requestModelTextInput(
                        request.file.name, getText(R.string.files_menu_rename), null,
                        getText(R.string.files_name_invalid),
                    ) { it.isNotBlank() && '/' !in it }
                    if (name != request.file.name) withContext(Dispatchers.IO) {
                        val from = base.resolve(request.file.id)
                        from.renameTo(from.resolveSibling(name))
                    }
                }
                is FilesDesign.Request.DeleteFile ->
                    withContext(Dispatchers.IO) { base.resolve(request.file.id).deleteRecursively() }
                is FilesDesign.Request.ImportFile -> {
                    // A cancelled picker gives null, and continue goes back to redraw with nothing
                    // changed.
                    val uri = startActivityForResult(ActivityResultContracts.GetContent(), "*/*") ?: continue
                    withContext(Dispatchers.IO) {
                        // The picked content replaces the whole file.
                        contentResolver.openInputStream(uri)?.use { input ->
                            base.resolve(request.file.id).outputStream().use { input.copyTo(it) }
                        }
                    }
                }
                is FilesDesign.Request.ExportFile -> {
                    val uri = startActivityForResult(
                        ActivityResultContracts.CreateDocument("*/*"), request.file.name,
                    ) ?: continue
                    withContext(Dispatchers.IO) {
                        contentResolver.openOutputStream(uri)?.use { output ->
                            base.resolve(request.file.id).inputStream().use { it.copyTo(output) }
                        }
                    }
                }
            }
        }
    }

    /** The entries of [dir], each with its path relative to [base] as its id. */
    private suspend fun list(base: java.io.File, dir: java.io.File): List<File> = withContext(Dispatchers.IO) {
        // listFiles gives null when the folder cannot be read, and that shows as an empty list.
        dir.listFiles().orEmpty().map {
            // The id is the path relative to base, and the requests above resolve it against base.
            File(it.relativeTo(base).path, it.name, it.length(), it.lastModified(), it.isDirectory)
        }
    }
}
