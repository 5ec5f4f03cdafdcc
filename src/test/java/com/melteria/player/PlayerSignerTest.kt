/*
 * Checks PlayerSigner's constants under different signing setups placed on the package manager
 * shadow.
 */
package com.melteria.player

import android.content.pm.*
import com.facebook.react.ReactApplication
import java.security.MessageDigest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerSignerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).b().apply { start() }
  private val old = Signature("0a")
  private val new = Signature("0b")
  /**
   * Two SHA-256 hex digests joined by a comma, old first.
   */
  private val both = listOf(old, new).joinToString(",", transform = ::hex)

  /**
   * Each signature's bytes are hashed with SHA-256 and written as 64 lowercase hex digits.
   */
  private fun hex(s: Signature) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

  private fun constants(signers: Array<Signature>?, history: Array<Signature>? = null) = run {
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
        signers?.let { SigningInfo().apply { shadowOf(this).setSignatures(it); shadowOf(this).setPastSigningCertificates(history) } }
    host.constants("PlayerSigner").also {
      assertEquals(true, it["check"])
      // check is always true, and pins always holds four 64-digit hex digests, whatever signers
      // are set.
      assertTrue((it["pins"] as String).matches(Regex("[0-9a-f]{64}(,[0-9a-f]{64}){3}")))
    }
  }

  @Test
  fun signersAndLineage() {
    val rotated = constants(arrayOf(new), arrayOf(old, new))
    assertEquals(listOf(hex(old), both), listOf(rotated["signers"], rotated["lineage"]))
    // Two current signers and no history: signers lists both digests, and no lineage key appears.
    val several = constants(arrayOf(old, new))
    assertEquals(both, several["signers"])
    assertFalse("lineage" in several)
    // Without signing info, only check and pins remain.
    assertEquals(setOf("check", "pins"), constants(null).keys)
  }
}
