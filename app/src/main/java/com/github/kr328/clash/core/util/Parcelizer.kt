/*
 * Writes and reads @Serializable models to and from an android.os.Parcel through their kotlinx
 * serializers, so binder calls can carry core models without hand-written Parcel code. The layout
 * is sequential: each element in declaration order, collections as a count then their items, a
 * nullable value as a 0/1 mark then the value, enums as ordinals. Both sides must use the same
 * serializer.
 */
package com.github.kr328.clash.core.util

import android.os.Parcel
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

@OptIn(ExperimentalSerializationApi::class)
object Parcelizer {
    /**
     * Writes [value] into [parcel] with [serializer].
     */
    fun <T> encodeToParcel(serializer: SerializationStrategy<T>, parcel: Parcel, value: T) {
        serializer.serialize(ParcelDecoder(parcel, 0), value)
    }

    /**
     * Reads a value written by [encodeToParcel] (or by a writeToParcel built on it) from [parcel].
     */
    fun <T> decodeFromParcel(deserializer: DeserializationStrategy<T>, parcel: Parcel): T {
        return deserializer.deserialize(ParcelDecoder(parcel, 0))
    }

    /**
     * Encoder and decoder over one [parcel] at once: pass it to `serialize` to write and to
     * `deserialize` to read. [flags] are the Parcelable write flags of the caller.
     */
    class ParcelDecoder(private val parcel: Parcel, val flags: Int) :
        Encoder, CompositeEncoder, Decoder, CompositeDecoder {
        override val serializersModule: SerializersModule = EmptySerializersModule()

        override fun beginStructure(descriptor: SerialDescriptor): ParcelDecoder = this

        override fun endStructure(descriptor: SerialDescriptor) = Unit

        /**
         * Collections start with their size, which [decodeCollectionSize] reads back.
         */
        override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
            parcel.writeInt(collectionSize)
            return this
        }

        /**
         * Every element is written, defaults included, since the reader takes them in order.
         */
        override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int) = true

        override fun encodeNotNullMark() = parcel.writeInt(1)
        override fun encodeNull() = parcel.writeInt(0)
        override fun encodeBoolean(value: Boolean) = parcel.writeInt(if (value) 1 else 0)
        override fun encodeByte(value: Byte) = parcel.writeByte(value)
        override fun encodeShort(value: Short) = parcel.writeInt(value.toInt())
        override fun encodeChar(value: Char) = parcel.writeInt(value.code)
        override fun encodeInt(value: Int) = parcel.writeInt(value)
        override fun encodeLong(value: Long) = parcel.writeLong(value)
        override fun encodeFloat(value: Float) = parcel.writeFloat(value)
        override fun encodeDouble(value: Double) = parcel.writeDouble(value)
        override fun encodeString(value: String) = parcel.writeString(value)
        override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = parcel.writeInt(index)
        override fun encodeInline(descriptor: SerialDescriptor): Encoder = this

        override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) = encodeBoolean(value)
        override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) = encodeByte(value)
        override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) = encodeShort(value)
        override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) = encodeChar(value)
        override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) = encodeInt(value)
        override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) = encodeLong(value)
        override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) = encodeFloat(value)
        override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) = encodeDouble(value)
        override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) = encodeString(value)
        override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder = this

        override fun <T> encodeSerializableElement(
            descriptor: SerialDescriptor,
            index: Int,
            serializer: SerializationStrategy<T>,
            value: T,
        ) = serializer.serialize(this, value)

        override fun <T : Any> encodeNullableSerializableElement(
            descriptor: SerialDescriptor,
            index: Int,
            serializer: SerializationStrategy<T>,
            value: T?,
        ) = encodeNullableSerializableValue(serializer, value)

        /**
         * Elements are read in declaration order, so no index is ever looked up.
         */
        override fun decodeSequentially() = true

        override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
            throw UnsupportedOperationException("parcels are read sequentially")

        override fun decodeCollectionSize(descriptor: SerialDescriptor) = parcel.readInt()

        override fun decodeNotNullMark() = parcel.readInt() != 0
        override fun decodeNull(): Nothing? = null
        override fun decodeBoolean() = parcel.readInt() != 0
        override fun decodeByte() = parcel.readByte()
        override fun decodeShort() = parcel.readInt().toShort()
        override fun decodeChar() = parcel.readInt().toChar()
        override fun decodeInt() = parcel.readInt()
        override fun decodeLong() = parcel.readLong()
        override fun decodeFloat() = parcel.readFloat()
        override fun decodeDouble() = parcel.readDouble()
        override fun decodeString() = parcel.readString()!!
        override fun decodeEnum(enumDescriptor: SerialDescriptor) = parcel.readInt()
        override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

        override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int) = decodeBoolean()
        override fun decodeByteElement(descriptor: SerialDescriptor, index: Int) = decodeByte()
        override fun decodeShortElement(descriptor: SerialDescriptor, index: Int) = decodeShort()
        override fun decodeCharElement(descriptor: SerialDescriptor, index: Int) = decodeChar()
        override fun decodeIntElement(descriptor: SerialDescriptor, index: Int) = decodeInt()
        override fun decodeLongElement(descriptor: SerialDescriptor, index: Int) = decodeLong()
        override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int) = decodeFloat()
        override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int) = decodeDouble()
        override fun decodeStringElement(descriptor: SerialDescriptor, index: Int) = decodeString()
        override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder = this

        override fun <T> decodeSerializableElement(
            descriptor: SerialDescriptor,
            index: Int,
            deserializer: DeserializationStrategy<T>,
            previousValue: T?,
        ): T = deserializer.deserialize(this)

        override fun <T : Any> decodeNullableSerializableElement(
            descriptor: SerialDescriptor,
            index: Int,
            deserializer: DeserializationStrategy<T?>,
            previousValue: T?,
        ): T? = if (decodeNotNullMark()) deserializer.deserialize(this) else null
    }
}

/**
 * A decoder that reads this parcel through [Parcelizer].
 */
fun Parcel.decoder(): Decoder = Parcelizer.ParcelDecoder(this, 0)
