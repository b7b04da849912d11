/*
 * Reads the dialer chains from the profile directory on the IO dispatcher and flattens each one
 * into a single delimited string for the caller. An unknown profile and any exception both yield
 * an empty list, so callers cannot tell a failure from a profile with no chains.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.util.ProxyDialerYamlEdit
import com.github.kr328.clash.service.util.importedDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * 列出档案中全部 `proxy -> dialer-proxy` 关系。
 *
 * 每行格式：targetName\u001FdialerName\u001FrelativePath
 */
suspend fun listProxyDialerChains(uuid: UUID, dispatcher: ProfileProxyEditor): List<String> =
    withContext(Dispatchers.IO) {
        if (ImportedDao().queryByUUID(uuid) == null) return@withContext emptyList()
        val profileDir = File(dispatcher.context.importedDir, uuid.toString())
        try {
            ProxyDialerYamlEdit.listDialerChains(profileDir)
                .map {
                    // Fields are joined with U+001F; a name that itself contains that character
                    // would split into extra fields when the caller parses the line.
                    listOf(
                        it.targetName,
                        it.dialerName,
                        it.relativePath
                    ).joinToString("\u001F")
                }
        } catch (e: Exception) { emptyList() }
    }
