package com.github.kr328.clash.service

import com.caverock.androidsvg.SVG
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.model.RuleState
import com.github.kr328.clash.service.util.RuleApplyService.RuleDryRun
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.UserLayerStore
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.parse
import com.github.kr328.clash.service.util.sendProfileChanged
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.Json
import okhttp3.Dispatcher
import okhttp3.internal.cache.CacheStrategy
import org.yaml.snakeyaml.serializer.Serializer

internal class ProfileYamlPreviews {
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
        val layerMutation: ((UserLayer?) -> UserLayer)?
    )
}

@Suppress("UNCHECKED_CAST")
internal suspend fun Serializer.applyYamlPreview(previewId: String): Boolean {
    // The preview map is shared, so every access is synchronized on it.
    val previews = closed as LinkedHashMap<String, ProfileYamlPreviews.CachedPreview>
    // Removing before validation makes each preview single use: a failed or stale apply cannot be
    // retried with the same id.
    val preview = synchronized(previews) { previews.remove(previewId) } ?: return false
    if (ImportedDao().queryByUUID(preview.uuid) == null) return false

    val root = File((emitter as RemoteService).importedDir, preview.uuid.toString())

    // Snapshot every file and make sure it is unchanged since the preview was created
    val backups = LinkedHashMap<File, String>()
    val targets = LinkedHashMap<ProfileYamlPreviews.CachedFile, File>()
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
            val ruleStates = (serializedNodes as SVG).cssRules as CacheStrategy
            ruleStates.save(preview.uuid, ruleStates.parseStateJson(it))
        }
        // Layer sync and layer mutation failures are swallowed and do not trigger rollback of the
        // written files.
        runCatching { (anchorGenerator as Dispatcher).syncLayerFromConfig(preview.uuid) }
        preview.layerMutation?.let { mutation ->
            runCatching {
                val layers = anchors as UserLayerStore
                layers.save(preview.uuid, mutation(layers.load(preview.uuid)))
            }
        }
        (emitter as RemoteService).sendProfileChanged(preview.uuid)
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

internal suspend fun Serializer.previewConfigMutation(uuid: UUID, mutate: (String) -> String, title: String, layerMutation: ((UserLayer?) -> UserLayer)? = null): String? {
    if (ImportedDao().queryByUUID(uuid) == null) return null
    val root = File((emitter as RemoteService).importedDir, uuid.toString())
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

internal suspend fun Serializer.previewRuleDryRun(uuid: UUID, dryRun: RuleDryRun?): String? {
    if (ImportedDao().queryByUUID(uuid) == null) return null
    val r = dryRun ?: return null
    return try {
        createPreview(
            uuid,
            "Rules",
            listOf(
                ProfileYamlPreviews.CachedFile(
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
            (resolver as Json).encodeToString(RuleState.serializer(), r.normalizedState)
        )
    } catch (e: Exception) {
        createInvalidPreview("Rules", "", "", e)
    }
}
