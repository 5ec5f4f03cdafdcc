/*
 * Binds a fixed boolean to NodeUtils.mapBlock, giving a one-argument function over blocks.
 */
package app.tree;

import model.Block;

import kotlin.jvm.functions.Function1;

class FlagMapper implements Function1 {
   /**
    * Passed unchanged as the first argument to every mapBlock call.
    */
   private final boolean flag;

   public FlagMapper(boolean flag) {
      this.flag = flag;
   }

   @Override
   public Object invoke(Object block) {
      return NodeUtils.mapBlock(this.flag, (Block)block);
   }
}
