/*
 * Decoders of the companion control protocol: each turns a JSON reply body into its typed list or
 * response and throws ControlDecodeException when a field or shape does not match. The client
 * reaches them through the `fromJson` functions of the protocol types.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Decodes a connection snapshot: the two traffic totals plus one ConnectionInfo per entry in
 * "connections".
 */
internal class ConnectionListDecoder(private val receiver: `ConnectionList$Companion`) : (JsonElement) -> ConnectionList {
    override fun invoke(body: JsonElement): ConnectionList {
        // Every decoder begins by passing the body through asObject under the name "body" before
        // any field is read.
        val envelope = ControlReader(asObject("body", body))
        return ConnectionList(
            envelope.reqLong("uploadTotal"),
            envelope.reqLong("downloadTotal"),
            ArrayList(envelope.objects("connections").map(::ControlReader).map {
                // Each field is read with a req helper except chains, which is read with strings.
                // map keeps the order in which objects returns the entries.
                ConnectionInfo(
                    id = it.reqStr("id"),
                    host = it.reqStr("host"),
                    network = it.reqStr("network"),
                    process = it.reqStr("process"),
                    rule = it.reqStr("rule"),
                    chains = it.strings("chains"),
                    upload = it.reqLong("upload"),
                    download = it.reqLong("download"),
                    start = it.reqLong("start"),
                )
            }),
        )
    }
}

/**
 * Decodes the available actions. The id goes through reqStr while the label is read with str.
 */
internal class ActionListDecoder(private val receiver: ActionList.Companion) : (JsonElement) -> ActionList {
    override fun invoke(body: JsonElement): ActionList {
        val envelope = ControlReader(asObject("body", body))
        return ActionList(
            actions = envelope.objects("actions").map(::ControlReader).map {
                ActionInfo(
                    id = it.reqStr("id"),
                    label = it.str("label"),
                )
            },
        )
    }
}

/**
 * Decodes proxy groups together with their nodes and each node's delay.
 */
internal class ProxyListDecoder(private val receiver: ProxyList.Companion) : (JsonElement) -> ProxyList {
    override fun invoke(body: JsonElement): ProxyList {
        val envelope = ControlReader(asObject("body", body))
        return ProxyList(
            groups = envelope.objects("groups").map(::ControlReader).map {
                ProxyGroup(
                    name = it.reqStr("name"),
                    type = it.reqStr("type"),
                    now = it.reqStr("now"),
                    fixed = it.reqStr("fixed"),
                    selectable = it.primitive("selectable")?.let { primitive ->
                        // A quoted "true" is rejected, only JSON booleans count.
                        if (primitive.isString) {
                            throw ControlDecodeException("selectable must be a boolean")
                        }
                        // A primitive that is not quoted but is not a JSON boolean either, such as
                        // 1, makes booleanOrNull return null. That case throws the same "must be a
                        // boolean" message. If primitive returns null, the outer elvis throws
                        // "selectable is required" instead.
                        primitive.booleanOrNull
                            ?: throw ControlDecodeException("selectable must be a boolean")
                    } ?: throw ControlDecodeException("selectable is required"),
                    nodes = it.objects("nodes").map(::ControlReader).map { node ->
                        ProxyNode(
                            name = node.reqStr("name"),
                            type = node.reqStr("type"),
                            delay = node.reqInt("delay"),
                        )
                    },
                )
            },
        )
    }
}

/**
 * Decodes every setting in "settings".
 */
internal class SettingListDecoder(private val receiver: `SettingList$Companion`) : (JsonElement) -> SettingList {
    override fun invoke(body: JsonElement): SettingList {
        val envelope = ControlReader(asObject("body", body))
        return SettingList(
            ArrayList(envelope.objects("settings").map(::ControlReader).map(::readSetting)),
        )
    }
}

/**
 * Decodes the reply to a single setting request.
 */
internal class SettingResponseDecoder(private val receiver: SettingResponse.Companion) : (JsonElement) -> SettingResponse {
    override fun invoke(body: JsonElement): SettingResponse {
        // A missing "setting" and a JSON null both become null and end in "setting is required".
        // Any other non-object throws at once. For example, {"setting": null} gives the "required"
        // error, while {"setting": 3} gives "must be an object".
        val setting = when (val element = asObject("body", body)["setting"]) {
            null, is JsonNull -> null
            is JsonObject -> element
            else -> throw ControlDecodeException("setting must be an object")
        }?.let(::ControlReader) ?: throw ControlDecodeException("setting is required")
        return SettingResponse(readSetting(setting))
    }
}

/**
 * Decodes the profile list. "active" is required at the top level alongside the profiles.
 */
internal class ProfileListDecoder(private val receiver: `ProfileList$Companion`) : (JsonElement) -> ProfileList {
    override fun invoke(body: JsonElement): ProfileList {
        val envelope = ControlReader(asObject("body", body))
        return ProfileList(
            envelope.reqStr("active"),
            ArrayList(envelope.objects("profiles").map(::ControlReader).map { item ->
                ProfileInfo(
                    id = item.reqStr("id"),
                    name = item.reqStr("name"),
                    type = item.reqStr("type"),
                    updatedAt = item.reqLong("updatedAt"),
                    usage = readUsage(item),
                )
            }),
        )
    }
}

/**
 * Decodes providers, each with the same optional usage block as a profile.
 */
internal class ProviderListDecoder(private val receiver: ProviderList.Companion) : (JsonElement) -> ProviderList {
    override fun invoke(body: JsonElement): ProviderList {
        val envelope = ControlReader(asObject("body", body))
        return ProviderList(
            providers = envelope.objects("providers").map(::ControlReader).map { item ->
                ProviderInfo(
                    name = item.reqStr("name"),
                    kind = item.reqStr("kind"),
                    vehicle = item.reqStr("vehicle"),
                    count = item.reqInt("count"),
                    updatedAt = item.reqLong("updatedAt"),
                    usage = readUsage(item),
                )
            },
        )
    }
}

/**
 * Decodes delay-test results as name and delay pairs, reading the delay through reqInt.
 */
internal class DelayResponseDecoder(private val receiver: DelayResponse.Companion) : (JsonElement) -> DelayResponse {
    override fun invoke(body: JsonElement): DelayResponse {
        val envelope = ControlReader(asObject("body", body))
        return DelayResponse(
            delays = envelope.objects("delays").map(::ControlReader).map { item ->
                Delay(
                    name = item.reqStr("name"),
                    delay = item.reqInt("delay"),
                )
            },
        )
    }
}

/**
 * The setting that [item] holds, as a settings list and a single-setting reply carry it; the
 * arguments go by position, in the Setting constructor's order. The value
 * comes from raw and must be a JsonPrimitive; an object, an array or a null result throws "value is
 * required". Strings, numbers and booleans are kept as JSON values rather than converted, and
 * JsonNull, being a JsonPrimitive, also passes the cast.
 */
private fun readSetting(item: ControlReader) = Setting(
    item.reqStr("key"),
    item.reqStr("type"),
    item.raw() as? JsonPrimitive ?: throw ControlDecodeException("value is required"),
    item.strings("options"),
    item.str("label"),
)

/**
 * The usage block of a profile or provider [item]: null when it has none; once the block is there,
 * all four counters are required.
 */
private fun readUsage(item: ControlReader) = item.obj("usage")?.let(::ControlReader)?.let {
    Usage(it.reqLong("upload"), it.reqLong("download"), it.reqLong("total"), it.reqLong("expire"))
}

/** A connection snapshot reply through [ConnectionListDecoder]. */
fun `ConnectionList$Companion`.fromJson(body: JsonElement): ConnectionList = ConnectionListDecoder(this)(body)

/** An actions reply through [ActionListDecoder]. */
fun ActionList.Companion.fromJson(body: JsonElement): ActionList = ActionListDecoder(this)(body)

/** A proxies reply through [ProxyListDecoder]. */
fun ProxyList.Companion.fromJson(body: JsonElement): ProxyList = ProxyListDecoder(this)(body)

/** A settings reply through [SettingListDecoder]. */
fun `SettingList$Companion`.fromJson(body: JsonElement): SettingList = SettingListDecoder(this)(body)

/** A single-setting reply through [SettingResponseDecoder]. */
fun SettingResponse.Companion.fromJson(body: JsonElement): SettingResponse = SettingResponseDecoder(this)(body)

/** A profiles reply through [ProfileListDecoder]. */
fun `ProfileList$Companion`.fromJson(body: JsonElement): ProfileList = ProfileListDecoder(this)(body)

/** A providers reply through [ProviderListDecoder]. */
fun ProviderList.Companion.fromJson(body: JsonElement): ProviderList = ProviderListDecoder(this)(body)

/** A delay-test reply through [DelayResponseDecoder]. */
fun DelayResponse.Companion.fromJson(body: JsonElement): DelayResponse = DelayResponseDecoder(this)(body)
