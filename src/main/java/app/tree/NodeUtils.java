/*
 * Flattens a Tree into one string per block. A Traversal built with ChildrenMapper.INSTANCE yields
 * the nodes, and a FlagMapper made from the flag turns each block into text.
 */
package app.tree;

import graph.Traversal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import model.Block;
import model.Part;
import model.Tree;

public final class NodeUtils {
   // Every block's text, for the root and its descendants in pre-order.
   public static List<String> blockTexts(Tree root, boolean flag) {
      FlagMapper mapper = new FlagMapper(flag);
      List<String> texts = new ArrayList<>();
      // walk returns plain Objects, hence the cast back to Tree; the blocks of each node are added
      // before those of the next node in walk order.
      for (Object node : new Traversal(ChildrenMapper.INSTANCE).walk(root)) {
         for (Block block : ((Tree) node).getBlocks()) {
            texts.add((String) mapper.invoke(block));
         }
      }
      return texts;
   }

   static List<Tree> childrenOf(Tree tree) {
      return tree.getChildren();
   }

   static String mapPart(Part part) {
      return part.getText();
   }

   // Parts joined by a line break when flag is set, else by a space.
   static String mapBlock(boolean flag, Block block) {
      // Each part is turned into text by ItemMapper.INSTANCE. A block with no parts gives an empty
      // string.
      return block.getParts().stream().map(p -> (String) ItemMapper.INSTANCE.invoke(p))
            .collect(Collectors.joining(flag ? "\n" : " "));
   }
}
