package ralraDex;

/**
 * Node of the associative net: key and word form.
 */
public class Node implements Node_Interface {
    private final int key;
    private final String name;

    public Node(int key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public int getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
