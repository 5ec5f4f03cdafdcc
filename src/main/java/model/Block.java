/*
 * Holds one block's parts in order; the list is stored as given.
 */
package model;

import java.util.List;

public final class Block {
   private final List<Part> parts;

   public Block(List<Part> parts) {
      this.parts = parts;
   }

   public List<Part> getParts() {
      return parts;
   }
}
