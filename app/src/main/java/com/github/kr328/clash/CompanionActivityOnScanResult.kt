/*
 * The companion screen's pairing scan: the text of a scanned agent QR code (the scan branch for
 * CompanionActivity). A `clashctl-pair://` code is parsed into a payload and stored as a paired
 * agent, after which the pairing result is shown with the offer to share the active subscription;
 * anything else says the code is invalid.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.companion.protocol.PairingPayload
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

/** Handles the scanner's [content]; null (nothing picked or no code read) returns without feedback. */
internal fun CompanionActivity.onScanResult(content: String?) {
        val activity = this
        // Only a successful scan is handled; any other result returns without feedback.
        if (content != null) {
          val payload = parsePairingUri(content)
          if (payload == null) {
            activity.launch { companionScanFailure(activity) }
          } else {
            // A missing name falls back to the host, and a missing app becomes an empty string.
            val agent = ControllerStore.PairedAgent(
              payload.id,
              payload.name ?: payload.host,
              payload.app ?: "",
              payload.fp,
              payload.token,
              payload.host,
              payload.port
            )
            // The agent is stored before the UI coroutine that reports the save runs.
            ControllerStore(activity).put(agent)
            activity.launch { companionScanSaved(activity, agent) }
          }
        }
}

/** Says the scanned code is not a valid pairing code. */
internal suspend fun companionScanFailure(activity: CompanionActivity) {
    activity.showPairInvalidToast()
}

/**
 * Reports the pairing with [agent] that was just saved, offering to share the active subscription
 * with it.
 */
internal suspend fun companionScanSaved(activity: CompanionActivity, agent: ControllerStore.PairedAgent) {
    activity.showPairSuccess(agent)
}

// Parses "clashctl-pair://host:port?id=..&fp=..&token=..[&name=..][&app=..]"; IPv6 hosts are bracketed.
private fun parsePairingUri(content: String): PairingPayload? {
  if (!content.startsWith("clashctl-pair://")) return null
  // 16 is the length of the scheme prefix.
  val rest = content.substring(16)
  val queryStart = rest.indexOf('?')
  if (queryStart < 0) return null
  val authority = rest.substring(0, queryStart)
  val query = rest.substring(queryStart + 1)
  val hostPort: Pair<String, Int>? = if (authority.startsWith("[")) {
    val close = authority.indexOf(']')
    if (close >= 0) {
      val host = authority.substring(1, close)
      // The port must follow ']' directly after a colon: "[fe80::1]:7890" gives host fe80::1 and
      // port 7890, while "[fe80::1]" gives null.
      val port = if (authority.getOrNull(close + 1) == ':') authority.substring(close + 2).toIntOrNull() else null
      if (port != null && host.isNotEmpty()) host to port else null
    } else {
      null
    }
  } else {
    val colon = authority.lastIndexOf(':')
    if (colon >= 0) {
      val host = authority.substring(0, colon)
      val port = authority.substring(colon + 1).toIntOrNull()
      if (port != null && host.isNotEmpty()) host to port else null
    } else {
      null
    }
  }
  if (hostPort == null) return null
  val (host, port) = hostPort
  val params = HashMap<String, String>()
  // Empty parts and parts without '=' are skipped, and a repeated key keeps its last value.
  for (part in query.split('&')) {
    if (part.isEmpty()) continue
    val eq = part.indexOf('=')
    if (eq >= 0) {
      val key = part.substring(0, eq)
      val encoded = part.substring(eq + 1)
      // Percent-decode into bytes, then read them as UTF-8.
      val bytes = ByteArrayOutputStream(encoded.length)
      var i = 0
      while (i < encoded.length) {
        val c = encoded[i]
        // A '%' without two characters after it is written literally; "a%20b" decodes to "a b",
        // and '+' stays as is.
        if (c == '%' && i + 2 < encoded.length) {
          bytes.write((Character.digit(encoded[i + 1], 16) shl 4) or Character.digit(encoded[i + 2], 16))
          i += 3
          continue
        }
        bytes.write(c.code)
        i++
      }
      params[key] = bytes.toString("UTF-8")
    }
  }
  val id = params["id"]
  val fp = params["fp"]
  val token = params["token"]
  // id, fp and token are required and must be non-empty; name and app are optional.
  if (id.isNullOrEmpty() || fp.isNullOrEmpty() || token.isNullOrEmpty()) return null
  val name = params["name"]?.takeIf { it.isNotEmpty() }
  val app = params["app"]?.takeIf { it.isNotEmpty() }
  return PairingPayload(port, host, id, fp, token, name, app)
}
