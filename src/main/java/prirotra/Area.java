/*
 * Immutable value pairing an area key with its name, both fixed at construction.
 */
package prirotra;

/**
 * Area of cognemas: key and name.
 */
public class Area {
    private final Integer key;
    private final String name;

    public Area(Integer key, String name) {
        this.key = key;
        this.name = name;
    }

    public Integer getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
