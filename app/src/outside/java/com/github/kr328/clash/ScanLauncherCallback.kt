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
        activity.onScanResult(result)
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
