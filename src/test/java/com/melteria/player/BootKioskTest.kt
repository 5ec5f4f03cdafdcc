/*
 * Checks the boot receiver and the kiosk provisioning pieces. A boot-completed broadcast must
 * start MainActivity in a new task, and a locked-boot broadcast must start nothing. The
 * provisioning-mode activity answers fully managed when that mode is allowed and cancels
 * otherwise. The compliance activity finishes with OK, and the admin receiver points at the
 * device_admin XML.
 */
package com.melteria.player

import android.app.Activity
import android.app.Activity.*
import android.app.admin.DeviceAdminReceiver.DEVICE_ADMIN_META_DATA
import android.app.admin.DevicePolicyManager.*
import android.content.*
import android.content.pm.PackageManager.GET_META_DATA
import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootKioskTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun bootStartsMainActivity() {
    app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    // Broadcasts are delivered on the main looper, so it must be idled before the started activity
    // can be seen.
    shadowOf(Looper.getMainLooper()).idle()
    val main = shadowOf(app).nextStartedActivity
    assertEquals(MainActivity::class.java.name, main.component!!.className)
    // Starting an activity from a receiver's non-activity context needs FLAG_ACTIVITY_NEW_TASK.
    assertNotEquals(0, main.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    // The receiver is called directly with a locked-boot action, which comes before the user
    // unlocks, and it must start nothing.
    BootUpReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
    assertNull(shadowOf(app).nextStartedActivity)
  }

  /**
   * Builds the activity with a provisioning-mode intent and runs only onCreate. It checks that the
   * activity finished with the given code and returns its result intent.
   */
  private fun answer(type: Class<out Activity>, code: Int, modes: ArrayList<Int>? = null) = Robolectric.buildActivity(type,
      Intent(ACTION_GET_PROVISIONING_MODE).putIntegerArrayListExtra(EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES, modes),
  ).create().get().let {
    assertTrue(it.isFinishing)
    assertEquals(code, shadowOf(it).resultCode)
    shadowOf(it).resultIntent
  }

  @Test
  fun kioskProvisioningComplianceAndAdmin() {
    val provisioning = KioskProvisioningModeActivity::class.java
    // A missing list and a list that includes fully managed both get fully managed.
    for (modes in listOf(null, arrayListOf(PROVISIONING_MODE_MANAGED_PROFILE, PROVISIONING_MODE_FULLY_MANAGED_DEVICE)))
      assertEquals(PROVISIONING_MODE_FULLY_MANAGED_DEVICE, answer(provisioning, RESULT_OK, modes).getIntExtra(EXTRA_PROVISIONING_MODE, -1))
    // A list offering only the managed-profile mode is cancelled.
    answer(provisioning, RESULT_CANCELED, arrayListOf(PROVISIONING_MODE_MANAGED_PROFILE))
    // The compliance activity needs no extras and finishes with OK at once.
    answer(KioskPolicyComplianceActivity::class.java, RESULT_OK)
    val admin = app.packageManager.getReceiverInfo(ComponentName(app, KioskAdminReceiver::class.java), GET_META_DATA)
    assertEquals(R.xml.device_admin, admin.metaData.getInt(DEVICE_ADMIN_META_DATA))
  }
}
