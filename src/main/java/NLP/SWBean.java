/*
 * Immutable holder for one stop-word record: its key, name, symbol and lemmatized symbol, all
 * boxed or String, so each may be null.
 */
package NLP;

public class SWBean {
    private Integer key;
    private String name;
    private Integer sym;
    private Integer lsym;

    public SWBean(Integer key, String name, Integer sym, Integer lsym) {
        this.key = key;
        this.name = name;
        this.sym = sym;
        this.lsym = lsym;
    }

    public Integer getKey() {
        return key;
    }

    public Integer getLsym() {
        return lsym;
    }

    public String getName() {
        return name;
    }

    public Integer getSym() {
        return sym;
    }
}
