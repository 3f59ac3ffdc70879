/*
 * Common read access to a word form's key, name and lemma key.
 */
package ralraDex;

public interface Wordform_Interface {
    public int getKey();
    public String getName();
    public int getLemmaKey();
}
