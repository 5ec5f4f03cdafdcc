/*
 * Depth-first walk over nodes of any type, with children supplied by a ChildProvider.
 */
package graph;

import java.util.ArrayList;
import java.util.List;

public final class Traversal {
   /**
    * Supplies a node's children; walk visits them in the order this Iterable returns them.
    */
   public interface ChildProvider {
      Iterable getChildren(Object node);
   }

   private final ChildProvider provider;

   public Traversal(ChildProvider provider) {
      this.provider = provider;
   }

   // The root and its descendants, depth-first in pre-order.
   public List<Object> walk(Object root) {
      List<Object> nodes = new ArrayList<>();
      visit(root, nodes);
      return nodes;
   }

   /**
    * Each node is added before its children are visited, and one list is shared by every recursive
    * call.
    */
   private void visit(Object node, List<Object> nodes) {
      nodes.add(node);
      for (Object child : provider.getChildren(node)) {
         visit(child, nodes);
      }
   }
}
