/*
 * A single piece of text, the leaf of the Tree model.
 */
package model;

public final class Part {
   private final String text;

   public Part(String text) {
      this.text = text;
   }

   public String getText() {
      return text;
   }
}
