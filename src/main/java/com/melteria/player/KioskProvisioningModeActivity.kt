/*
 * Handles the provisioning-mode query from Android device-owner setup: it reads the allowed modes
 * from the launching intent, answers fully managed or cancels, and finishes at once without
 * showing anything.
 */
package com.melteria.player

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle

/**
 * Answers the provisioning-mode request with the fully managed device mode,
 * unless the caller's allowed modes exclude it.
 */
class KioskProvisioningModeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val allowed = intent.getIntegerArrayListExtra(
            DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES
        )
        // A missing list counts as allowing every mode, so only a list that is present but lacks
        // the fully managed value cancels, for example one holding just the managed-profile mode.
        if (allowed != null && !allowed.contains(
                DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE
            )
        ) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(
                RESULT_OK,
                Intent().putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_MODE,
                    DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE
                )
            )
        }
        finish()
    }
}
