/*
 * Holds a source string paired with an optional age secret key.
 */
package com.github.kr328.clash.common.util

object AgeKeyUrl {
    data class Split(
        val source: String,
        val ageSecretKey: String? = null,
    )
}
