/*
 * kotlinx serializer that carries a java.util.Date as its epoch milliseconds (a JSON number).
 */
package com.github.kr328.clash.core.util

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.github.kr328.clash.core.util.Date", PrimitiveKind.LONG)

    /**
     * Writes the date's epoch milliseconds.
     */
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)

    /**
     * Reads epoch milliseconds back into a Date.
     */
    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
