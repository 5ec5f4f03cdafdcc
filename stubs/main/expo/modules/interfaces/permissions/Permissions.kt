package expo.modules.interfaces.permissions

import expo.modules.kotlin.Promise

/** Stand-in for Expo's permissions manager. */
interface Permissions {
  fun askForPermissions(listener: (Map<String, Any>) -> Unit, vararg permissions: String)

  companion object {
    /** Resolves [promise] with the permissions' state; rejects when there is no permissions manager. */
    fun askForPermissionsWithPermissionsManager(manager: Permissions?, promise: Promise, vararg permissions: String) {
      if (manager == null) return promise.reject("E_NO_PERMISSIONS", "No permissions manager", null)
      manager.askForPermissions({ promise.resolve(it) }, *permissions)
    }
  }
}
