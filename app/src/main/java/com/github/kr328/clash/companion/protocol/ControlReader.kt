/*
 * Reads the fields of a companion control JSON body (a request body on the agent, a reply on the
 * controller). Each reader checks the field's JSON kind and throws ControlDecodeException with a
 * message naming the field, which the agent answers as 400 and the controller as a bad response.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * [element] as an object; anything else fails with "[name] must be an object".
 */
@Throws(ControlDecodeException::class)
fun asObject(name: String, element: JsonElement?): JsonObject =
    element as? JsonObject ?: throw ControlDecodeException("$name must be an object")

/** Typed readers over the JSON object [o]. */
class ControlReader(private val o: JsonObject) {
    /**
     * Returns the array stored under key s; an absent key and an explicit JSON null both give
     * null, and any other element kind throws, e.g. {"a":5} with s = "a" fails with "a must be an
     * array".
     */
    @Throws(ControlDecodeException::class)
    fun arr(s: String): JsonArray? = when (val element = o[s]) {
        null, is JsonNull -> null
        is JsonArray -> element
        else -> throw ControlDecodeException("$s must be an array")
    }

    /**
     * Reads an integer through long_, then rejects values outside Int range, e.g. 3000000000
     * throws "out of range" instead of wrapping. Absent or null fields give null.
     */
    @Throws(ControlDecodeException::class)
    fun int_(s: String): Int? = long_(s)?.let {
        if (it !in Int.MIN_VALUE..Int.MAX_VALUE) throw ControlDecodeException("$s out of range")
        it.toInt()
    }

    /**
     * Accepts only JSON numbers that convert to a Long: a quoted "5" is rejected though it looks
     * numeric, and so are 1.5, true and values beyond Long range, since longOrNull is null for
     * them.
     */
    @Throws(ControlDecodeException::class)
    fun long_(s: String): Long? {
        val primitive = primitive(s) ?: return null
        if (primitive.isString) throw ControlDecodeException("$s must be an integer")
        return primitive.longOrNull ?: throw ControlDecodeException("$s must be an integer")
    }

    /**
     * Like arr but for a nested object: an absent key or JSON null gives null and any other kind
     * throws.
     */
    fun obj(s: String): JsonObject? = when (val element = o[s]) {
        null, is JsonNull -> null
        is JsonObject -> element
        else -> throw ControlDecodeException("$s must be an object")
    }

    /**
     * An absent array reads as an empty list; a single non-object element makes the whole call
     * throw rather than being skipped.
     */
    @Throws(ControlDecodeException::class)
    fun objects(s: String): List<JsonObject> =
        arr(s).orEmpty().map { it as? JsonObject ?: throw ControlDecodeException("$s must hold objects") }

    /**
     * Returns the scalar under key s. JsonNull is itself a JsonPrimitive, so it must be matched
     * first to be reported as absent rather than returned.
     */
    @Throws(ControlDecodeException::class)
    fun primitive(s: String): JsonPrimitive? = when (val element = o[s]) {
        null, is JsonNull -> null
        is JsonPrimitive -> element
        else -> throw ControlDecodeException("$s must be a scalar")
    }

    /**
     * Reads the fixed key "value" and allows any element kind; absent and JSON null both give
     * null.
     */
    fun raw(): JsonElement? = when (val element = o["value"]) {
        null, is JsonNull -> null
        else -> element
    }

    /**
     * Like int_ but absence is an error; an out-of-range or non-integer value still fails with the
     * more specific message from int_.
     */
    fun reqInt(s: String) = int_(s) ?: throw ControlDecodeException("$s is required")

    /**
     * Long counterpart of reqInt, with the same ordering of checks.
     */
    @Throws(ControlDecodeException::class)
    fun reqLong(s: String) = long_(s) ?: throw ControlDecodeException("$s is required")

    /**
     * String counterpart; a number or boolean under s fails inside str before the missing check.
     */
    fun reqStr(s: String) = str(s) ?: throw ControlDecodeException("$s is required")

    /**
     * Only string scalars pass: 5 or true under s throws, while "5" returns its content 5 without
     * quotes.
     */
    fun str(s: String): String? =
        primitive(s)?.let { if (!it.isString) throw ControlDecodeException("$s must be a string") ; it.content }

    /**
     * Every element must be a JSON string; numbers, booleans, nulls and nested values fail the
     * whole call. An absent array gives an empty list.
     */
    fun strings(s: String): List<String> = arr(s).orEmpty().map { element ->
        (element as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: throw ControlDecodeException("$s must hold strings")
    }
}
