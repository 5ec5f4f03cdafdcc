/*
 * Tests CloseUtil.closeSuppressed. A close failure with a null cause is rethrown unchanged even
 * though IOException is checked; with a cause, it is added to that cause's suppressed list
 * instead.
 */
package app.io;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.Test;

public class CloseUtilTest {
   private final IOException failure = new IOException();
   /**
    * Throws the same IOException instance every time, so the tests can compare by identity.
    */
   private final AutoCloseable failing = () -> { throw failure; };

   @Test public void closes() {
      boolean[] closed = {false};
      CloseUtil.closeSuppressed(() -> closed[0] = true, null);
      assertTrue(closed[0]);
   }

   @Test public void failureWithoutCausePropagatesUnchanged() {
      assertSame(failure, assertThrows(IOException.class, () -> CloseUtil.closeSuppressed(failing, null)));
   }

   @Test public void failureWithCauseIsSuppressed() {
      Exception cause = new Exception();
      CloseUtil.closeSuppressed(failing, cause);
      // The close failure is recorded on the cause and nothing is thrown.
      assertArrayEquals(new Throwable[] {failure}, cause.getSuppressed());
   }
}
