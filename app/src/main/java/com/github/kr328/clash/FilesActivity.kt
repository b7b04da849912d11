/*
 * The files screen of the profile named by the intent's uuid: lists the profile's folder, opens
 * a sub-folder on tap (back returns to the folder above, and leaves from the profile's own), and
 * opens the profile's config.yaml in the configuration screen.
 */
package com.github.kr328.clash

import androidx.activity.addCallback
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.FilesDesign
import com.github.kr328.clash.design.model.File
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class FilesActivity : BaseActivity<FilesDesign>() {
    override suspend fun main() {
        val uuid = intent.uuid ?: return finish()
        val base = importedDir.resolve(uuid.toString())
        var current = base

        val design = FilesDesign(this)
        design.adapter.onClick = FilesDesignOpen(design)
        setContentDesign(design)

        val up = onBackPressedDispatcher.addCallback(this, enabled = false) {
            val parent = current.parentFile ?: base
            design.clicked(FilesDesign.Request.OpenDirectory(File(parent.relativeTo(base).path, parent.name, 0, 0, true)))
        }

        while (isActive) {
            design.swapFiles(current.relativeTo(base).path.ifEmpty { "/" }, list(base, current), current == base)
            up.isEnabled = current != base

            when (val request = design.requests.receive()) {
                is FilesDesign.Request.OpenDirectory -> current = base.resolve(request.file.id)
                is FilesDesign.Request.OpenFile -> if (request.file.id == "config.yaml") {
                    startActivity(ProfileConfigActivity::class.intent.apply { setUUID(uuid) })
                }
            }
        }
    }

    /** The entries of [dir], each with its path relative to [base] as its id. */
    private suspend fun list(base: java.io.File, dir: java.io.File): List<File> = withContext(Dispatchers.IO) {
        dir.listFiles().orEmpty().map {
            File(it.relativeTo(base).path, it.name, it.length(), it.lastModified(), it.isDirectory)
        }
    }
}
