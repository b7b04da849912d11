/*
 * Serializes ConfigScriptFailure with kotlinx.serialization as a structure of two elements, a
 * required error and an optional message. The descriptor holds the element names, indices and
 * optionality. Both directions share the error serializer, the one of ConfigScriptError.
 * Decoding handles both sequential and index-driven formats. Encoding leaves out an empty message
 * unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.ConfigScriptError
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ConfigScriptFailureSerializer : GeneratedSerializer<ConfigScriptFailure> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.github.kr328.clash.service.model.ConfigScriptFailure", this, 2).apply {
            addElement("error", false)
            // Being optional lets decode fill in "" when message is absent, and lets serialize
            // skip it.
            addElement("message", true)
        }

    // Serializer of the `error` element
    private val errorSerializer: KSerializer<ConfigScriptError>
        get() = ConfigScriptError.serializer()

    /**
     * The order must match descriptor indices 0 and 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(errorSerializer, String.serializer())

    override fun deserialize(decoder: Decoder): ConfigScriptFailure {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Reads the getter once, so the serializer lookup is not repeated for every element.
        val errorSerializer = errorSerializer
        var index: Int
        var error: ConfigScriptError? = null
        var message: String? = null
        // In sequential mode the format promises elements in descriptor order, so both are read
        // directly without asking for indices.
        if (composite.decodeSequentially()) {
            error = composite.decodeSerializableElement(descriptor, 0, errorSerializer, null) as ConfigScriptError?
            message = composite.decodeStringElement(descriptor, 1)
            index = 3
        } else {
            var decodingIndex = true
            index = 0
            while (decodingIndex) {
                // A result of -1 ends the loop, and any index other than 0 or 1 is rejected with
                // UnknownFieldException.
                val i = composite.decodeElementIndex(descriptor)
                when (i) {
                    -1 -> decodingIndex = false
                    0 -> {
                        // Passing the earlier error as the old value lets a repeated key decode
                        // against what was already read.
                        error = composite.decodeSerializableElement(descriptor, 0, errorSerializer, error) as ConfigScriptError?
                        index = index or 1
                    }
                    1 -> {
                        message = composite.decodeStringElement(descriptor, 1)
                        index = index or 2
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        composite.endStructure(descriptor)
        // A missing error throws with the serial name, while a missing message becomes "".
        return ConfigScriptFailure(
            error ?: throw MissingFieldException("error", descriptor.serialName),
            message ?: "",
        )
    }

    override fun serialize(encoder: Encoder, value: ConfigScriptFailure) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor, 0, errorSerializer, value.error)
        // For example, message "" under a format that skips defaults gives output holding only the
        // error element.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.message != "") {
            composite.encodeStringElement(descriptor, 1, value.message)
        }
        composite.endStructure(descriptor)
    }

}
