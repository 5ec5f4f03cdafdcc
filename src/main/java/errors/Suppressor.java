/*
 * Attaches one throwable to another as suppressed, through Throwable.addSuppressed.
 */
package errors;

public final class Suppressor {
   public static void addSuppressed(Throwable cause, Throwable exception) {
      cause.addSuppressed(exception);
   }
}
