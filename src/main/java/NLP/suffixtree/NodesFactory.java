/*
 * Hands out suffix tree nodes with consecutive keys starting at 0, reserving key 0 for the root.
 */
package NLP.suffixtree;

public class NodesFactory {

    private int Count = 0;

    public NodesFactory() {

    }

    public Node newNode(int suffixNode) {
        this.Count++;
        return new Node(this.Count - 1, suffixNode);
    }

    public Node newRoot() {
        // The root is accepted only as the very first node, and it gets suffix link -1.
        if (this.Count != 0) throw new IllegalStateException("Root node was created already");
        this.Count++;
        return new Node(this.Count - 1, -1);
    }
}
