/*
 * One node of the text tree: its own blocks plus its child trees, each list stored as given.
 * NodeUtils walks it in pre-order.
 */
package model;

import java.util.List;

public final class Tree {
   private final List<Block> blocks;
   private final List<Tree> children;

   public Tree(List<Block> blocks, List<Tree> children) {
      this.blocks = blocks;
      this.children = children;
   }

   public List<Block> getBlocks() {
      return blocks;
   }

   public List<Tree> getChildren() {
      return children;
   }
}
