/*
 * Turns a tapped entry of the files screen into a request: a directory to open it, a file to
 * open the file.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.FilesDesign
import com.github.kr328.clash.design.FilesDesign.Request.OpenDirectory
import com.github.kr328.clash.design.FilesDesign.Request.OpenFile
import com.github.kr328.clash.design.model.File

/**
 * Turns a tapped file entry into an open request.
 */
internal class FilesDesignOpen(private val receiver: FilesDesign) : (File) -> Unit {
    override fun invoke(file: File) {
        // Directories and files become different request types, so the request consumer can tell
        // navigating into a folder from opening a file.
        val request = if (file.isDirectory) {
            OpenDirectory(file)
        } else {
            OpenFile(file)
        }

        // trySend never suspends, so this can run straight from a click. Its result is not checked
        // here.
        receiver.requests.trySend(request)
    }
}
