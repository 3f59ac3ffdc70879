/*
 * Pairs a PUnit with its document count; SearchSnippetsController builds these from the index, and
 * TokensTable shows them.
 */
package syletia;

import ComplexModel.PUnit;

public class PUnitDocs {
    private final PUnit  unit;
    private final int docsCount;

    public PUnitDocs(PUnit unit, int docsCount) {
        this.unit = unit;
        this.docsCount = docsCount;
    }

    public int getDocsCount() {
        return docsCount;
    }

    public PUnit getUnit() {
        return unit;
    }
}
