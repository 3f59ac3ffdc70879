/*
 * Holds one suffix tree edge as a pair of node keys plus an inclusive span of indexes into the
 * tree's source sequence, which the tree uses to spell out the edge label.
 */
package NLP.suffixtree;

/**
 * Represent suffix tree edge.
 *
 */
public class Edge {
    public int start_node, end_node;
    /**
     * Both ends are inclusive source indexes; splitting an edge moves first_index forward and
     * keeps last_index.
     */
    public int first_index, last_index;

    /** Constructs a new edge instance.*/
    public Edge(int init_first_char_index, int init_last_char_index,
                int start_node, int end_node) {
        this.first_index = init_first_char_index;
        this.last_index = init_last_char_index;
        this.start_node = start_node;
        this.end_node = end_node;
    }

    /** Returns edge length. */
    public int size() {
        // Inclusive span, so first_index 2 and last_index 4 give size 3.
        return this.last_index - this.first_index + 1;
    }

    public String toString() {
        return "Start_node: " + start_node +
                ", first_index: " + first_index +
                ", last_index:" + last_index +
                ", end_node:" + end_node;
    }
}
