package expo.modules

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/** Stand-in for Expo's ReactActivityDelegateWrapper: the app's delegate, as Expo wraps it. */
class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    isNewArchitectureEnabled: Boolean,
    delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName)
