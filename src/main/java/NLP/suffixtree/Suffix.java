package NLP.suffixtree;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Class Suffix represents a reference pair to some suffix in some suffix tree,
 * which consists of:
 * origin_node - a node in that suffix tree;
 * first_char_index and last_char_index - an indexes of the first and the last characters of that suffix.
 *
 */
public class Suffix {
    private static final Logger logger = LoggerFactory.getLogger(Suffix.class);

    public Integer origin_node;
    public Integer first_char_index;
    public Integer last_char_index;
    private boolean out = false;

    /** Creates a new suffix instance. */
    public Suffix(int node, int first_char_index, int last_char_index) {
        this.origin_node = node;
        this.first_char_index = first_char_index;
        this.last_char_index = last_char_index;
    }

    /** Returns true if the suffix ends exactly at its origin node (empty character span). */
    public boolean explicit() {
        // The span is empty when first is past last. For example, the initial (0, 0, -1) is
        // explicit at the root.
        return first_char_index > last_char_index;
    }

    /**
     * Replaces the reference pair of the suffix to canonical pair of the same suffix
     * Canonical means, that the node is the closest to the suffix.
     */
    public void canonize(SuffixTree tree) {
        // This loop walks down whole edges while the remaining span covers them. For example, an
        // edge span of 2 (3 symbols) with a suffix span of 4 moves first_char_index forward by 3
        // and origin_node to the edge's end node.
        if (!explicit()) { // Nothing to do for explicit suffix.
            if(out) logger.debug("canonize implicit suffix");
            Edge edge = tree.find(origin_node, tree.getSource(first_char_index));
            int edge_span = edge.last_index - edge.first_index;
            while (edge_span <= last_char_index - first_char_index) {
                first_char_index = first_char_index + edge_span + 1;
                origin_node = edge.end_node;
                // This guard stops reading past the span. Once first exceeds last, the difference
                // is negative and smaller than any edge_span, so the loop ends.
                if (first_char_index <= last_char_index) {
                    edge = tree.find(edge.end_node, tree.getSource( first_char_index));
                    edge_span = edge.last_index - edge.first_index;
                }
            }
        } // end if (not explicit)
    }

    public String toString() {
        return  "Origin_node:" + origin_node +
                ", first_char:" + first_char_index +
                ", last_char:" + last_char_index;
    }
}
