/*
 * Answers document counts without any request and without the cache. A count is 1000000 divided by
 * the number of words in the ID; it is -1 once close has been called.
 */
package ir;

public class MockSEConnector extends SearcherEngineConnector {

    /**
     * Нуждается в вызове метода close для того, чтобы завершить свою работу.
     */
    private boolean state = true;

    public MockSEConnector() {
        super(new MapCache());
    }

    /*
     * closed - returns only -1.
     */
    @Override
    public void close() {
        state = false;
    }

    @Override
    public Integer getDocsCount(CacheEntity.ID id) {
        if(!state) return -1;
        int size = id.getPrevs().size() + id.getTokens().size();
        if(size == 0) return -1;
        // Integer division: 3 words give 333333, and 7 give 142857.
        return (1000000 / size);
    }

    @Override
    public String getComment(CacheEntity.ID id) {
        return "Mock comment for ID:" + id.toString();
    }

    @Override
    protected Integer getDocsCountUncached(CacheEntity.ID id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
