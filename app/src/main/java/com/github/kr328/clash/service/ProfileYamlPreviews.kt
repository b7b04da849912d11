/*
 * The YAML preview store of the profile manager: an edit can first be shown as a preview (the
 * current and proposed YAML of each file it touches), kept here under an id, and applied later by
 * that id. Applying checks that no file changed since the preview was made, writes every file or
 * rolls them all back, then stores the rule state and user layer change the preview carries.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.service.model.YamlPreview
import com.github.kr328.clash.service.util.RuleApplyService
import com.github.kr328.clash.service.util.RuleApplyService.RuleDryRun
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.parse
import com.github.kr328.clash.service.util.requireSupportedShape
import com.github.kr328.clash.service.util.sendProfileChanged
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.Json

internal class ProfileYamlPreviews(
    private val context: RemoteService,
    private val ruleApply: RuleApplyService,
    private val layerSyncer: ProfileProxyEditor,
    private val layerStore: UserLayerStore,
    private val json: Json,
) {
    data class CachedFile(
        val relativePath: String,
        /** SHA-256 of the file contents when the preview was created. */
        val sourceHash: String,
        val proposedYaml: String,
        val providerFile: Boolean
    )

    /**
     * A null ruleStateJson or layerMutation means applying the preview leaves that state
     * untouched.
     */
    data class CachedPreview(
        val uuid: UUID,
        val files: List<CachedFile>,
        val ruleStateJson: String?,
        val layerMutation: ((UserLayer) -> UserLayer)?
    )

    /** Previews not applied yet, by id. */
    private val previews = LinkedHashMap<String, CachedPreview>()

    suspend fun applyYamlPreview(previewId: String): Boolean {
        // The preview map is shared, so every access is synchronized on it.
        // Removing before validation makes each preview single use: a failed or stale apply cannot be
        // retried with the same id.
        val preview = synchronized(previews) { previews.remove(previewId) } ?: return false
        if (ImportedDao().queryByUUID(preview.uuid) == null) return false

        val root = File(context.importedDir, preview.uuid.toString())

        // Snapshot every file and make sure it is unchanged since the preview was created
        val backups = LinkedHashMap<File, String>()
        val targets = LinkedHashMap<CachedFile, File>()
        // Every file is checked before any is written, so a changed or missing file aborts with
        // nothing modified.
        for (file in preview.files) {
            val target = resolveCachedFile(root, file) ?: return false
            if (!target.isFile) return false
            val current = target.readText()
            val hash =
                    MessageDigest.getInstance("SHA-256")
                            .digest(current.toByteArray(Charsets.UTF_8))
                            .joinToString(separator = "") {
                                // Masking with 0xFF stops negative bytes from printing as negative
                                // hex; each byte becomes two lowercase digits, e.g. 0x0A gives "0a".
                                it.toInt().and(0xFF).toString(16).padStart(2, '0')
                            }
            // A mismatch means the file changed after the preview was built, so the proposed text
            // would overwrite those edits.
            if (hash != file.sourceHash) return false
            backups[target] = current
            targets[file] = target
        }

        // Only files actually written are rolled back, so a failure on the first write restores
        // nothing.
        val written = ArrayList<File>(preview.files.size)
        var ok = true
        try {
            for (file in preview.files) {
                val target = targets.getValue(file)
                atomicWriteText(target, file.proposedYaml)
                written += target
            }
            preview.ruleStateJson?.let {
                val ruleStates = ruleApply.store
                ruleStates.save(preview.uuid, ruleStates.parseStateJson(it))
            }
            // Layer sync and layer mutation failures are swallowed and do not trigger rollback of the
            // written files.
            runCatching { layerSyncer.syncLayerFromConfig(preview.uuid) }
            preview.layerMutation?.let { mutation ->
                runCatching {
                    val layers = layerStore
                    layers.save(preview.uuid, mutation(layers.load(preview.uuid)))
                }
            }
            context.sendProfileChanged(preview.uuid)
        } catch (e: Exception) {
            // Roll every written file back to its pre-apply snapshot
            Log.w("applyYamlPreview write failed, rolling back ${written.size} file(s)", e)
            // Each restore runs on its own, so one failed restore does not stop the rest; rule state
            // already saved is not reverted.
            written.forEach { file ->
                runCatching { backups[file]?.let { atomicWriteText(file, it) } }
            }
            ok = false
        }
        return ok
    }

    suspend fun previewConfigMutation(uuid: UUID, mutate: (String) -> String, title: String, layerMutation: ((UserLayer) -> UserLayer)? = null): String? {
        if (ImportedDao().queryByUUID(uuid) == null) return null
        val root = File(context.importedDir, uuid.toString())
        val configFile = File(root, "config.yaml")
        if (!configFile.isFile) return null
        val source = configFile.readText()
        return try {
            val proposed = mutate(source)
            // Parsing and shape checks run before the preview is stored, so an invalid result becomes
            // an invalid preview instead.
            requireNotNull(parse(proposed)) { "Generated YAML is invalid" }.requireSupportedShape()
            createPreview(
                uuid,
                title,
                listOf(
                    filePreview(
                        root,
                        "config.yaml",
                        source,
                        proposed,
                        false
                    )
                ),
                source,
                proposed,
                layerMutation = layerMutation
            )
        } catch (e: Exception) {
            // The invalid preview shows the unchanged source on both sides, since no valid proposal
            // exists.
            createInvalidPreview(title, source, source, e)
        }
    }

    suspend fun previewRuleDryRun(uuid: UUID, dryRun: RuleDryRun?): String? {
        if (ImportedDao().queryByUUID(uuid) == null) return null
        val r = dryRun ?: return null
        return try {
            createPreview(
                uuid,
                "Rules",
                listOf(
                    CachedFile(
                        relativePath = "config.yaml",
                        sourceHash =
                            java.security.MessageDigest.getInstance("SHA-256")
                                .digest(r.currentYaml.toByteArray(Charsets.UTF_8))
                                .joinToString(separator = "") {
                                    it.toInt().and(0xFF).toString(16).padStart(2, '0')
                                },
                        proposedYaml = r.proposedYaml,
                        providerFile = false
                    )
                ),
                r.currentYaml,
                r.proposedYaml,
                json.encodeToString(RuleState.serializer(), r.normalizedState)
            )
        } catch (e: Exception) {
            createInvalidPreview("Rules", "", "", e)
        }
    }

    /**
     * Keeps a preview of [files] for profile [uuid] and gives it as [YamlPreview] JSON. The shown
     * YAML is [currentYaml]/[proposedYaml], or, when not given, every file's text now and proposed,
     * each headed by its path. [ruleStateJson] and [layerMutation] are stored when it is applied.
     */
    fun createPreview(
        uuid: UUID,
        title: String,
        files: List<CachedFile>,
        currentYaml: String? = null,
        proposedYaml: String? = null,
        ruleStateJson: String? = null,
        layerMutation: ((UserLayer) -> UserLayer)? = null,
    ): String {
        val root = File(context.importedDir, uuid.toString())
        val current = currentYaml ?: files.joinToString("\n") { file ->
            val resolved = resolveCachedFile(root, file) ?: throw IllegalArgumentException("Unsafe preview file path")
            "# ${file.relativePath}\n${resolved.readText()}"
        }
        val proposed = proposedYaml ?: files.joinToString("\n") { "# ${it.relativePath}\n${it.proposedYaml}" }
        val id = UUID.randomUUID().toString()
        synchronized(previews) { previews[id] = CachedPreview(uuid, files, ruleStateJson, layerMutation) }
        return json.encodeToString(YamlPreview.serializer(), YamlPreview(id, title, true, current, proposed, diff(current, proposed)))
    }

    /** A preview that can't be applied, showing [error]'s message. */
    fun createInvalidPreview(title: String, currentYaml: String, proposedYaml: String, error: Exception): String =
        json.encodeToString(
            YamlPreview.serializer(),
            YamlPreview("", title, false, currentYaml, proposedYaml, diff(currentYaml, proposedYaml), error.message ?: error.toString()),
        )

    /** [text] written to [file] through a temporary file in the same directory, then renamed. */
    fun atomicWriteText(file: File, text: String) {
        val tmp = File(file.parentFile, ".${file.name}.tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(file)) {
            tmp.delete()
            file.writeText(text)
        }
    }

    companion object {
        /** A file of a preview: [relativePath] under [root] now holds [currentYaml] and would hold [proposedYaml]. */
        fun filePreview(root: File, relativePath: String, currentYaml: String, proposedYaml: String, providerFile: Boolean): CachedFile {
            val file = CachedFile(relativePath, sha256(currentYaml), proposedYaml, providerFile)
            requireNotNull(resolveCachedFile(root, file)) { "Unsafe preview file path" }
            return file
        }

        /** The file of [file] under [root], or null when its path leads outside [root]. */
        fun resolveCachedFile(root: File, file: CachedFile): File? {
            val base = root.canonicalFile
            val target = File(base, file.relativePath).canonicalFile
            return target.takeIf { it.path.startsWith(base.path + File.separator) }
        }

        private fun sha256(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
                .joinToString(separator = "") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }

        /** Lines of [current] missing from [proposed] as "- " and new ones as "+ ", around the common head and tail. */
        internal fun diff(current: String, proposed: String): String {
            val a = current.lines()
            val b = proposed.lines()
            var head = 0
            while (head < a.size && head < b.size && a[head] == b[head]) head++
            var tail = 0
            while (tail < a.size - head && tail < b.size - head && a[a.size - 1 - tail] == b[b.size - 1 - tail]) tail++
            return (a.subList(head, a.size - tail).map { "- $it" } + b.subList(head, b.size - tail).map { "+ $it" })
                .joinToString("\n")
        }
    }
}
