/*
 * A preview of an edit to a profile's YAML as the service hands it to the app: the YAML now and
 * after the edit with a line diff, and the id to apply it with. An invalid preview (the edit can't
 * be made) has no id and carries the error.
 */
package com.github.kr328.clash.service.model

import kotlinx.serialization.Serializable

/** Preview [id] of edit [title]: [currentYaml] becomes [proposedYaml] ([diff]); [valid] unless [error]. */
@Serializable
data class YamlPreview(
    @JvmField val id: String,
    @JvmField val title: String,
    @JvmField val valid: Boolean,
    @JvmField val currentYaml: String,
    @JvmField val proposedYaml: String,
    @JvmField val diff: String,
    @JvmField val error: String? = null,
)
