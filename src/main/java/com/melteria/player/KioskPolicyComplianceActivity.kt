/*
 * Does no setup of its own: the caller gets RESULT_OK with no data, and nothing is shown.
 */
package com.melteria.player

import android.app.Activity
import android.os.Bundle

/** Reports success right away and finishes. */
class KioskPolicyComplianceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK)
        finish()
    }
}
