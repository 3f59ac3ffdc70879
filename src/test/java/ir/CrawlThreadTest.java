/*
 * Tests CrawlThread, which takes queued count requests, asks a search-engine connector for the
 * number of documents and writes the counts back to a cache or to a session slice. A stub server
 * process is started once for the class and destroyed after it, and queue() puts requests into the
 * cache with a set request time, so the earlier one is asked first. awaitCount polls the cache
 * until a non-negative count appears. The tests cover a rejected word, an error answer, a stop
 * while a request is in flight, words with reserved characters and a connector that throws once.
 */
package ir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbPackage.ContentDBFunc;

import report.SessionContainer;

class CrawlThreadTest {
    /**
     * The stub server is one external process for all tests; tearDown destroys it.
     */
    static Process stub;
    static ContentDBFunc cdb;

    @BeforeAll
    static void setUp() throws Exception {
        stub = StubServer.start();
        cdb = ContentDBFunc.createForWork();
        cdb.checkExistance_Of_Funcs(true);
        cdb.checkExistance_Of_Tables(true);
    }

    @AfterAll
    static void tearDown() {
        stub.destroy();
    }

    /** Queues a request in ir_stats; the earlier requested is asked first. */
    static CacheEntity.ID queue(CacheDB cache, long requested, String... words) {
        // The first list of the ID is empty; the words make up the second list.
        CacheEntity.ID id = new CacheEntity.ID(List.of(), List.of(words));
        CacheEntity row = cache.getRequestsFactory().createNew(id);
        row.setRequested(new Date(requested));
        cache.save(row);
        return id;
    }

    static Integer awaitCount(CacheDB cache, CacheEntity.ID id) throws InterruptedException {
        Integer count = cache.getResults(id);
        // The loop stops as soon as a count >= 0 appears, or after 300 tries of 100 ms (about 30
        // s). It returns the last value, which may still be null or negative.
        for (int i = 0; i < 300 && (count == null || count < 0); i++) {
            Thread.sleep(100);
            count = cache.getResults(id);
        }
        return count;
    }

    @Test
    void queuedRowGetsStandInCountPastAWordTheServiceRejects() throws Exception {
        CacheDB cache = CacheDB.forBing(cdb);
        // The rejected request is queued earlier (time 1), so it is asked first and the queued one
        // can only be answered after it.
        CacheEntity.ID rejected = queue(cache, 1, "<дом>");
        CacheEntity.ID queued = queue(cache, 2, "дом", "крыша");
        CrawlThread crawl = CrawlThread.createToUpdateBingCache(ContentDBFunc.createForWork(), 50);
        crawl.start();
        // The rejected word is stored as -1, and the thread is still alive after both answers;
        // only interrupt stops it.
        assertEquals(1, awaitCount(cache, queued));
        assertEquals(-1, cache.getResults(rejected));
        assertTrue(crawl.isAlive());
        crawl.interrupt();
        crawl.join();
    }

    @Test
    void errorAnswerLeavesRequestUnansweredAndCrawlGoesOn() throws Exception {
        // The connector returns null for an error answer, and the crawl thread stores -1 for that
        // request.
        assertNull(BINGConnector.createMapCached().getDocsCount(new CacheEntity.ID(List.of(), List.of("дом!"))));
        CacheDB cache = CacheDB.forTest(cdb);
        CacheEntity.ID wrong = queue(cache, 1, "дом!");
        CacheEntity.ID queued = queue(cache, 2, "лес");
        // The last constructor argument is false here and true in the test where the thread ends
        // by itself.
        CrawlThread crawl = new CrawlThread(cache, BINGConnector.createCached(cache), 50, false);
        crawl.start();
        assertEquals(2, awaitCount(cache, queued));
        assertEquals(-1, cache.getResults(wrong));
        crawl.interrupt();
        crawl.join();
    }

    /** The statistics request is stopped while a request is on its way: its count still reaches the slice. */
    @Test
    void stopWaitsForTheRequestOnItsWayAndSavesItsCount(@TempDir File temp) throws Exception {
        SessionContainer session = SessionContainer.initForPath(new File(temp, "session_2015-01-02_10.00.00"));
        CacheEntity.ID id = new CacheEntity.ID(List.of("крыша"), List.of("дом"));
        // The slice starts with an empty count map and the one ID as a pending request.
        session.saveSlice(new Cache.Slice(new HashMap<>(), new HashSet<>(List.of(id))));
        // The latch opens when the request reaches the connector, so the interrupt below comes
        // while the request is on its way.
        CountDownLatch asked = new CountDownLatch(1);
        SearcherEngineConnector slow = new SearcherEngineConnector(new MapCache()) {
            @Override
            protected Integer getDocsCountUncached(CacheEntity.ID id) {
                asked.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    // If the interrupt reached this sleep, it would throw instead of returning 4,
                    // so the final assertion shows that the request was allowed to finish.
                    throw new RuntimeException(ex);
                }
                return 4;
            }

            @Override
            public String getComment(CacheEntity.ID id) {
                return "";
            }
        };
        CrawlThread crawl = CrawlThread.createForSlice(null, List.of(session), slow, 50);
        crawl.start();
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        crawl.interrupt();
        crawl.join();
        // The count 4 is in the saved slice even though the thread was stopped.
        assertEquals(4, session.readSlice().get(id));
    }

    /** A word with a space, "&" or "#" reaches the service whole, inside its own parameter. */
    @Test
    void wordsWithReservedCharactersAreSentWhole() throws Exception {
        // The stub answers by the whole word: "стоит дом" gives 2, "дом&лес" gives -1, and Bing
        // returns null for "дом#1".
        assertEquals(2, YandexApiConnector.createMapCached().getDocsCount(new CacheEntity.ID(List.of(), List.of("стоит дом"))));
        assertEquals(-1, YandexApiConnector.createMapCached().getDocsCount(new CacheEntity.ID(List.of(), List.of("дом&лес"))));
        assertNull(BINGConnector.createMapCached().getDocsCount(new CacheEntity.ID(List.of(), List.of("лес", "дом#1"))));
    }

    /** The first request fails with a runtime error, as on a network failure; it is asked again. */
    @Test
    void crawlGoesOnPastARequestThatThrowsAndStopsWhenAllAreAnswered() throws Exception {
        CacheDB cache = CacheDB.forTest(cdb);
        cache.clear();
        CacheEntity.ID first = queue(cache, 1, "дом");
        CacheEntity.ID second = queue(cache, 2, "лес");
        SearcherEngineConnector failingOnce = new SearcherEngineConnector(new MapCache()) {
            boolean failed;

            @Override
            protected Integer getDocsCountUncached(CacheEntity.ID id) {
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException("connection reset");
                }
                return 7;
            }

            @Override
            public String getComment(CacheEntity.ID id) {
                return "";
            }
        };
        // With true the thread ends by itself once all requests are answered.
        CrawlThread crawl = new CrawlThread(cache, failingOnce, 50, true);
        crawl.start();
        // A 10-second timeout; ended is read before interrupt, so only the thread's own exit
        // counts.
        crawl.join(10000);
        boolean ended = !crawl.isAlive();
        crawl.interrupt();
        crawl.join();
        assertTrue(ended);
        // The first request threw once and was asked again, so both requests end with 7.
        assertEquals(7, cache.getResults(first));
        assertEquals(7, cache.getResults(second));
    }
}
