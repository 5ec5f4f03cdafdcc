/*
 * Supplies a traversal with each tree node's children via NodeUtils.childrenOf; it is stateless,
 * so INSTANCE can be shared.
 */
package app.tree;

import model.Tree;
import graph.Traversal.ChildProvider;

class ChildrenMapper implements ChildProvider {
   public static final ChildrenMapper INSTANCE = new ChildrenMapper();

   public ChildrenMapper() {
   }

   @Override
   public Iterable getChildren(Object node) {
      return NodeUtils.childrenOf((Tree)node);
   }
}
