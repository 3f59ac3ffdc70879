package ralraDex;

/**
 * Lemma of the dictionary: key, base name and label, which tells apart lemmas of one name.
 * Lemmas are equal when their keys are.
 */
public class Lemma {
    protected int key;
    protected String name;
    protected String label;

    public Lemma(int key, String name, String label) {
        this.key = key;
        this.name = name;
        this.label = label;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Lemma && ((Lemma) obj).key == key;
    }

    @Override
    public int hashCode() {
        return key;
    }
}
