package prirotra;

/**
 * Method of cognemas: key and name.
 */
public class Method {
    public final Integer key;
    public final String name;

    public Method(Integer key, String name) {
        this.key = key;
        this.name = name;
    }
}
