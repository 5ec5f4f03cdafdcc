package com.melteria.player

import android.app.admin.DeviceAdminReceiver

/**
 * Device admin receiver. No callbacks are implemented.
 */
class KioskAdminReceiver : DeviceAdminReceiver()
