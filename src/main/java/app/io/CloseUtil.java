package app.io;

import compat.Closer;
import errors.Suppressor;

public abstract class CloseUtil {
  // Closes the resource; a failure while closing is attached to the pending cause as suppressed.
  public static final void closeSuppressed(AutoCloseable closeable, Throwable cause) {
    if (closeable != null) {
      // With no pending cause, a close failure propagates to the caller unchanged.
      if (cause == null) {
         Closer.close(closeable);
      } else {
         try {
            Closer.close(closeable);
         } catch (Throwable closeException) {
            // The original cause stays primary; the close failure only rides along.
            Suppressor.addSuppressed(cause, closeException);
         }
      }
   }
  }
}
