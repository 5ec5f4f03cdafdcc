/*
 * Exposes NodeUtils.mapPart as a one-argument function; it is stateless, so the shared INSTANCE
 * suffices.
 */
package app.tree;

import model.Part;

import kotlin.jvm.functions.Function1;

class ItemMapper implements Function1 {
   public static final ItemMapper INSTANCE = new ItemMapper();

   public ItemMapper() {
   }

   @Override
   public Object invoke(Object part) {
      return NodeUtils.mapPart((Part)part);
   }
}
