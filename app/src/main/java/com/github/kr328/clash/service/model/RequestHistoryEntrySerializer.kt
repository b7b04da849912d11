/*
 * Converts RequestHistoryEntry to and from kotlinx.serialization formats using eleven elements at
 * fixed indexes, from id at 0 to status at 10, and the descriptor marks every one of them
 * optional. Decoding either reads all elements in order or loops over whichever indexes the input
 * holds, keeping the values in locals with one presence bit per index. The mask and the values
 * then go to the RequestHistoryEntry constructor. Encoding leaves out each field that equals its
 * default, and childSerializers, the descriptor and both methods must all agree on the same index
 * order.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash.service.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object `RequestHistoryEntry$$serializer` : GeneratedSerializer<RequestHistoryEntry> {

    override val descriptor: SerialDescriptor get() = descriptor0

    /**
     * The array is positional: entry n serves element n, so LongSerializer sits at 1 for
     * timestamp, IntSerializer sits at 8 for uid, and every other slot is a string.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer: KSerializer<String> = StringSerializer
        return arrayOf(
            stringSerializer,
            LongSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer,
            IntSerializer,
            stringSerializer,
            stringSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): RequestHistoryEntry {
        val descriptor = descriptor
        val inputStream = decoder.beginStructure(descriptor)
        // bitMask and the vals below are assigned exactly once in each branch, so both decoding
        // paths must set every one of them before the constructor call.
        var bitMask: Int
        val id: String?
        val timestamp: Long
        val host: String?
        val destination: String?
        val rule: String?
        val rulePayload: String?
        val proxy: String?
        val process: String?
        val uid: Int
        val network: String?
        val status: String?

        if (inputStream.decodeSequentially()) {
            // This path is taken only when the format guarantees that all elements follow in index
            // order, so each one is read without any check for absence.
            id = inputStream.decodeStringElement(descriptor, 0)
            timestamp = inputStream.decodeLongElement(descriptor, 1)
            host = inputStream.decodeStringElement(descriptor, 2)
            destination = inputStream.decodeStringElement(descriptor, 3)
            rule = inputStream.decodeStringElement(descriptor, 4)
            rulePayload = inputStream.decodeStringElement(descriptor, 5)
            proxy = inputStream.decodeStringElement(descriptor, 6)
            process = inputStream.decodeStringElement(descriptor, 7)
            uid = inputStream.decodeIntElement(descriptor, 8)
            network = inputStream.decodeStringElement(descriptor, 9)
            status = inputStream.decodeStringElement(descriptor, 10)
            // 2047 is 2 to the 11th minus 1, which sets bits 0 to 10 and marks all eleven elements
            // as present.
            bitMask = 2047
        } else {
            var decoding = true
            // The locals start at null or zero; these initial values reach the constructor for any
            // element the input lacks, with the matching bit left clear.
            var localId: String? = null
            var localTimestamp = 0L
            var localHost: String? = null
            var localDestination: String? = null
            var localRule: String? = null
            var localRulePayload: String? = null
            var localProxy: String? = null
            var localProcess: String? = null
            var localUid = 0
            var localNetwork: String? = null
            var localStatus: String? = null
            bitMask = 0
            while (decoding) {
                // Each index sets bit 1 shl index. For example, input with only id and uid gives
                // bitMask 1 or 256 = 257, and the other nine locals keep their initial values.
                when (val i = inputStream.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> {
                        localId = inputStream.decodeStringElement(descriptor, 0)
                        bitMask = bitMask or 1
                    }
                    1 -> {
                        localTimestamp = inputStream.decodeLongElement(descriptor, 1)
                        bitMask = bitMask or 2
                    }
                    2 -> {
                        localHost = inputStream.decodeStringElement(descriptor, 2)
                        bitMask = bitMask or 4
                    }
                    3 -> {
                        localDestination = inputStream.decodeStringElement(descriptor, 3)
                        bitMask = bitMask or 8
                    }
                    4 -> {
                        localRule = inputStream.decodeStringElement(descriptor, 4)
                        bitMask = bitMask or 16
                    }
                    5 -> {
                        localRulePayload = inputStream.decodeStringElement(descriptor, 5)
                        bitMask = bitMask or 32
                    }
                    6 -> {
                        localProxy = inputStream.decodeStringElement(descriptor, 6)
                        bitMask = bitMask or 64
                    }
                    7 -> {
                        localProcess = inputStream.decodeStringElement(descriptor, 7)
                        bitMask = bitMask or 128
                    }
                    8 -> {
                        localUid = inputStream.decodeIntElement(descriptor, 8)
                        bitMask = bitMask or 256
                    }
                    9 -> {
                        localNetwork = inputStream.decodeStringElement(descriptor, 9)
                        bitMask = bitMask or 512
                    }
                    10 -> {
                        localStatus = inputStream.decodeStringElement(descriptor, 10)
                        bitMask = bitMask or 1024
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
            // fields missing from the input are filled with defaults by the constructor, guided by the bit mask
            id = localId
            timestamp = localTimestamp
            host = localHost
            destination = localDestination
            rule = localRule
            rulePayload = localRulePayload
            proxy = localProxy
            process = localProcess
            uid = localUid
            network = localNetwork
            status = localStatus
        }
        // endStructure runs only after DECODE_DONE or after the sequential reads, so the decoder
        // has consumed the whole object before the entry is built.
        inputStream.endStructure(descriptor)
        return RequestHistoryEntry(
            bitMask,
            id,
            timestamp,
            host,
            destination,
            rule,
            rulePayload,
            proxy,
            process,
            uid,
            network,
            status,
        )
    }

    /**
     * Each field is written when the format asks for defaults or when the field differs from its
     * default: an empty string for the text fields, 0L for timestamp, 0 for uid and "active" for
     * status.
     */
    override fun serialize(
        encoder: Encoder,
        value: RequestHistoryEntry,
    ) {
        val descriptor = descriptor
        val cout = encoder.beginStructure(descriptor)
        if (cout.shouldEncodeElementDefault(descriptor, 0) || value.id != "") {
            cout.encodeStringElement(descriptor, 0, value.id)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 1) || value.timestamp != 0L) {
            cout.encodeLongElement(descriptor, 1, value.timestamp)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 2) || value.host != "") {
            cout.encodeStringElement(descriptor, 2, value.host)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 3) || value.destination != "") {
            cout.encodeStringElement(descriptor, 3, value.destination)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 4) || value.rule != "") {
            cout.encodeStringElement(descriptor, 4, value.rule)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 5) || value.rulePayload != "") {
            cout.encodeStringElement(descriptor, 5, value.rulePayload)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 6) || value.proxy != "") {
            cout.encodeStringElement(descriptor, 6, value.proxy)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 7) || value.process != "") {
            cout.encodeStringElement(descriptor, 7, value.process)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 8) || value.uid != 0) {
            cout.encodeIntElement(descriptor, 8, value.uid)
        }
        if (cout.shouldEncodeElementDefault(descriptor, 9) || value.network != "") {
            cout.encodeStringElement(descriptor, 9, value.network)
        }
        // status is the only field whose default is not empty, so an entry with status "active"
        // omits it, while an empty status is written.
        if (cout.shouldEncodeElementDefault(descriptor, 10) || value.status != "active") {
            cout.encodeStringElement(descriptor, 10, value.status)
        }
        cout.endStructure(descriptor)
    }

    /**
     * Every element is flagged optional, which matches serialize dropping fields that hold their
     * defaults and deserialize accepting any subset of indexes.
     */
    private val descriptor0: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("com.github.kr328.clash.service.model.RequestHistoryEntry", this, 11).apply {
            addElement("id", true)
            addElement("timestamp", true)
            addElement("host", true)
            addElement("destination", true)
            addElement("rule", true)
            addElement("rulePayload", true)
            addElement("proxy", true)
            addElement("process", true)
            addElement("uid", true)
            addElement("network", true)
            addElement("status", true)
        }
}
