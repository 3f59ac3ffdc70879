package NLP.suffixtree;

import com.google.common.collect.Sets;

import java.util.Set;

import utils.CollectionUtils;

/**
 * Represent the suffix tree node.
 * Stores the suffix link and the positions of suffixes passing through the node.
 *
 */
public class Node {
    private int instanceKey;
    /**
     * -1 when no link is set; leaves and the root keep -1.
     */
    public int suffix_node; // For suffix link
    /**
     * Left empty on creation; SuffixTree fills it in markSufPosition after the whole tree is
     * built.
     */
    public Set<Integer> sufPositions; // Start positions of suffixes passing through this node

    public Node(int instanceKey, int suffixNode) {
        this.instanceKey = instanceKey;
        this.suffix_node = suffixNode;
        this.sufPositions = Sets.newHashSet();
    }

    public int getInstanceKey() {
        return instanceKey;
    }

    public String toString() {
        return "Key: " + instanceKey +
                ", suffix_node: " + suffix_node +
                " sufPositions: " + CollectionUtils.collectToString(sufPositions);
    }
}
