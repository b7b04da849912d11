/*
 * Immutable record for a file or directory entry: id, name, size and modification time.
 */
package com.github.kr328.clash.design.model

data class File(
    val id: String,
    val name: String,
    val size: Long,
    val lastModified: Long,
    val isDirectory: Boolean,
)
