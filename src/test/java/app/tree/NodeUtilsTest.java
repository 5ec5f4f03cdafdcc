/*
 * Checks that NodeUtils.blockTexts lists every block's text in pre-order, joining parts by a space
 * or a line break depending on the flag.
 */
package app.tree;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import model.Block;
import model.Part;
import model.Tree;
import org.junit.Test;

public class NodeUtilsTest {
   /**
    * Each string becomes one Part, in order.
    */
   private static Block block(String... texts) {
      return new Block(Arrays.stream(texts).map(Part::new).collect(Collectors.toList()));
   }

   // Pre-order: a, then c's subtree (d) before the sibling e.
   private final Tree root = new Tree(List.of(block("a", "b"), block("x")), List.of(
         new Tree(List.of(block("c")), List.of(new Tree(List.of(block("d")), List.of()))),
         new Tree(List.of(block("e", "f")), List.of())));

   @Test public void walksPreOrderJoiningBySpace() {
      // The root's two blocks come first as separate entries, "a b" and "x", before any child's
      // blocks.
      assertEquals(List.of("a b", "x", "c", "d", "e f"), NodeUtils.blockTexts(root, false));
   }

   @Test public void flagJoinsByLineBreak() {
      // Only the joiner changes; single-part blocks look the same under both flags.
      assertEquals(List.of("a\nb", "x", "c", "d", "e\nf"), NodeUtils.blockTexts(root, true));
   }
}
