/*
 * Turns a nullable value into the text an editable row shows and back: blank text is null.
 */
package com.github.kr328.clash.design.preference

interface NullableTextAdapter<T> {
    /** The value [text] stands for; null for blank text or text that is no valid value. */
    fun from(text: kotlin.String): T?

    /** The text of [value]; empty for null. */
    fun to(value: T?): kotlin.String

    /** Plain text, kept as typed. */
    object String : NullableTextAdapter<kotlin.String> {
        override fun from(text: kotlin.String): kotlin.String? = text.takeUnless { it.isBlank() }

        override fun to(value: kotlin.String?): kotlin.String = value.orEmpty()
    }

    /** A port number, 0 to 65535. */
    object Port : NullableTextAdapter<Int> {
        override fun from(text: kotlin.String): Int? = text.trim().toIntOrNull()?.takeIf { it in 0..65535 }

        override fun to(value: Int?): kotlin.String = value?.toString().orEmpty()
    }
}
