/*
 * getConstants starts from a check flag and a fixed pin string, then adds the signers and lineage
 * keys only when their helpers return non-null. Each helper queries PackageManager on its own and
 * turns any exception into null, so a failed lookup drops just that key and JS has to treat both
 * keys as optional.
 */
package com.melteria.player

import android.content.pm.PackageManager
import android.os.Build

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

import java.security.MessageDigest

/**
 * Exposes a fixed pin list and the SHA-256 fingerprints of the APK's signing
 * certificates to JS as module constants.
 */
class PlayerSignerModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

  override fun getName(): String = "PlayerSigner"

  override fun getConstants(): MutableMap<String, Any> {
    return mutableMapOf<String, Any>(
        "check" to true,
        "pins" to "03ccf751ca1d0989d02aab939eb2e20bd18e5062082b05b272a25b789ef678c1,60c78f05345139edfb19ffdaa5c4fef135da151d74dbd971df2631e7a8c8f4a6,9c25050f5df57e43dc4b9a4e069a2b3f5e57f74e5412683dc55097aa12ef9438,64e65eeee72901c21aef2f2d599b8f77251b542f1ef4e28ee287f92475558ef0",
    )
        .apply {
          signers()?.let { put("signers", it) }
          lineage()?.let { put("lineage", it) }
        }
  }

  private fun signers(): String? =
      try {
        val pm = reactApplicationContext.packageManager
        val pkg = reactApplicationContext.packageName
        // API 28 and higher use SigningInfo, which knows about key rotation; older releases fall
        // back to the deprecated signatures array.
        val sigs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
          info.signingInfo?.let { si ->
            when {
              // Multiple signers: report all of them.
              si.hasMultipleSigners() -> si.apkContentsSigners
              // Single signer, possibly rotated: first cert in history.
              else -> si.signingCertificateHistory?.firstOrNull()?.let { arrayOf(it) }
            }
          }
        } else {
          @Suppress("DEPRECATION")
          pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures
        }

        // Each certificate becomes 64 hex characters (32 digest bytes, two digits each), joined by
        // commas, so two signers give 129 characters; an empty array gives null, the same as a
        // missing one.
        sigs
            ?.takeIf { it.isNotEmpty() }
            ?.joinToString(",") { signature ->
              MessageDigest.getInstance("SHA-256")
                  .digest(signature.toByteArray())
                  .joinToString("") { "%02x".format(it) }
            }
      } catch (e: Exception) {
        null
      }

  private fun lineage(): String? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
    return try {
      val pm = reactApplicationContext.packageManager
      val pkg = reactApplicationContext.packageName
      val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
      // Multiple signers give null here, unlike signers(), which reports them; with one signer,
      // every entry in the rotation history is hashed in the platform's order, where signers()
      // keeps only the first.
      val si = info.signingInfo?.takeIf { !it.hasMultipleSigners() } ?: return null
      val history = si.signingCertificateHistory?.takeIf { it.isNotEmpty() } ?: return null
      history.joinToString(",") { signature ->
        MessageDigest.getInstance("SHA-256")
            .digest(signature.toByteArray())
            .joinToString("") { "%02x".format(it) }
      }
    } catch (e: Exception) {
      null
    }
  }
}
