/*
 * Closes a resource and lets a checked exception escape without a throws clause.
 */
package compat;

public final class Closer {
   // A close failure reaches the caller unchanged, checked or not.
   public static void close(AutoCloseable closeable) {
      try {
         closeable.close();
      } catch (Exception e) {
         // Inferring T as RuntimeException lets the call compile without a throws declaration. At
         // run time the cast is erased, so e itself is thrown.
         Closer.<RuntimeException>sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
      throw (T) t;
   }
}
