/*
 * Handles a QR scan result for one of three activities, chosen by classId. The IDs are 0 for
 * MainActivity, 1 for CompanionActivity and any other value for NewProfileActivity. equals and
 * hashCode go through functionDelegate, a function reference to that owner's handler, so two
 * callbacks match when they point at the same handler on the same owner. onActivityResult casts
 * the output and owner and hands off to the activity. For the companion case, parsePairingUri
 * turns a pairing URI into a payload that is stored as a paired agent.
 */
package com.github.kr328.clash

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.companion.protocol.PairingPayload
import com.github.kr328.clash.qr.QrScanResult
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

class ScanLauncherCallback(val owner: BaseActivity<*>, val classId: Int) : ActivityResultCallback<Any?> {
  override fun equals(other: Any?): Boolean =
    when (classId) {
      // All branches run the same test; the id only changes which reference functionDelegate
      // builds.
      0 -> other is ActivityResultCallback<*> && other is ScanLauncherCallback && functionDelegate == other.functionDelegate
      1 -> other is ActivityResultCallback<*> && other is ScanLauncherCallback && functionDelegate == other.functionDelegate
      else -> other is ActivityResultCallback<*> && other is ScanLauncherCallback && functionDelegate == other.functionDelegate
    }

  /**
   * A new reference is built on each read, so equality depends on references comparing by receiver
   * and target, not by identity.
   */
  val functionDelegate: FunctionReferenceImpl
    get() = when (classId) {
      0 -> FunctionReferenceImpl(1, owner, MainActivity::class.java, "onScanResult", "onScanResult(Lcom/github/kr328/clash/qr/QrScanResult;)V", 0)
      1 -> FunctionReferenceImpl(1, owner, CompanionActivity::class.java, "onScanResult", "onScanResult(Lcom/github/kr328/clash/qr/QrScanResult;)V", 0)
      else -> FunctionReferenceImpl(1, owner, NewProfileActivity::class.java, "scanResultHandler", "scanResultHandler(Lcom/github/kr328/clash/qr/QrScanResult;)V", 0)
    }

  override fun hashCode(): Int =
    when (classId) {
      0 -> functionDelegate.hashCode()
      1 -> functionDelegate.hashCode()
      else -> functionDelegate.hashCode()
    }

  override fun onActivityResult(output: Any?) {
    when (classId) {
      0 -> {
        // A non-QrScanResult output, null included, throws ClassCastException here.
        val result = output as QrScanResult
        val activity = owner as MainActivity
        activity.launch { onScanResultTask(activity, result) }
        return
      }
      1 -> {
        val result = output as QrScanResult
        val activity = owner as CompanionActivity
        // Only a successful scan is handled; any other result returns without feedback.
        if (result is QrScanResult.Success) {
          val payload = parsePairingUri(result.content)
          if (payload == null) {
            activity.launch { companionScanFailure(activity) }
          } else {
            // A missing name falls back to the IP, and a missing app becomes an empty string.
            val agent = ControllerStore.PairedAgent(
              payload.port,
              payload.id,
              payload.name ?: payload.ip,
              payload.app ?: "",
              payload.fp,
              payload.token,
              payload.ip
            )
            // The agent is stored before the UI coroutine that reports the save runs.
            ControllerStore(activity).put(agent)
            activity.launch { companionScanSaved(activity, agent) }
          }
        }
        return
      }
      else -> {
        val result = output as QrScanResult
        val activity = owner as NewProfileActivity
        // This launch uses lifecycleScope, tied to the activity's lifecycle.
        activity.lifecycleScope.launch { activity.importScannedProfile(result) }
        return
      }
    }
  }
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
