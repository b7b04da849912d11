/*
 * The agent's pairings: one per controller that paired by scanning this device's QR code. Only a
 * hash of each token is kept (SHA-256, Base64Url). The QR code offers one pending token; the
 * first request that presents it turns it into a pairing and a new offer is made for the next
 * controller. Revoking a pairing makes its token fail at once.
 */
package com.github.kr328.clash.companion.agent

import android.content.Context
import android.content.SharedPreferences
import com.github.kr328.clash.companion.protocol.Base64Url
import com.github.kr328.clash.companion.protocol.Ids
import java.security.MessageDigest
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class PairingStore(context: Context) {
    /** One paired controller: its token's hash, the name it gave, when it paired (epoch ms). */
    @Serializable
    data class Pairing(
        val tokenHash: String,
        val label: String,
        val pairedAt: Long,
    )

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("companion_pairings", Context.MODE_PRIVATE)

    /** The pairings, oldest first. */
    fun list(): List<Pairing> = synchronized(lock) { load() }

    /** The token the QR code offers now; made when none is pending. */
    fun offer(): String = synchronized(lock) {
        prefs.getString(KEY_OFFER, null)
            ?: Base64Url.encode(ByteArray(32).also { Ids.random.nextBytes(it) })
                .also { prefs.edit().putString(KEY_OFFER, it).commit() }
    }

    /**
     * The pairing [token] belongs to, or null when it belongs to none. The pending offer becomes
     * a pairing named [label] on its first use.
     */
    fun authorize(token: String, label: String?): Pairing? = synchronized(lock) {
        val hash = hash(token)
        val pairings = load()
        pairings.firstOrNull { it.tokenHash == hash }?.let { return it }
        if (token != prefs.getString(KEY_OFFER, null)) return null
        val pairing = Pairing(hash, label?.takeIf { it.isNotBlank() } ?: "Controller", System.currentTimeMillis())
        prefs.edit().remove(KEY_OFFER).putString(KEY_PAIRINGS, json.encodeToString(serializer, pairings + pairing)).commit()
        pairing
    }

    /** Whether the pairing with [tokenHash] still stands. */
    fun contains(tokenHash: String): Boolean = synchronized(lock) { load().any { it.tokenHash == tokenHash } }

    /** Drops the pairing with [tokenHash]; its token fails from now on. */
    fun revoke(tokenHash: String) = synchronized(lock) {
        prefs.edit().putString(KEY_PAIRINGS, json.encodeToString(serializer, load().filter { it.tokenHash != tokenHash })).commit()
        Unit
    }

    private fun load(): List<Pairing> = prefs.getString(KEY_PAIRINGS, null)
        ?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }
        .orEmpty()

    companion object {
        private const val KEY_PAIRINGS = "pairings"
        private const val KEY_OFFER = "offer"
        private val json = Json { ignoreUnknownKeys = true }
        private val serializer = ListSerializer(Pairing.serializer())
        /** Serializes read-modify-write cycles across the stores of one process. */
        private val lock = Any()

        /** The stored form of [token]. */
        fun hash(token: String): String =
            Base64Url.encode(MessageDigest.getInstance("SHA-256").digest(token.toByteArray()))
    }
}
