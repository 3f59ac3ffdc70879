/*
 * Starts a CrawlThread and blocks the caller, polling every 100 ms, until that thread ends. It
 * then records INTERRUPTED or DONE and passes that state to its observers. While waiting, it
 * interrupts the crawl thread whenever the interrupted flag is set.
 */
package ir;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservableCrawler extends Observable {
    private final Logger LOG = LoggerFactory.getLogger(CacheDB.class);

    public enum CrawlingState {
        NOT_STARTED,
        IN_PROCESS,
        INTERRUPTED,
        DONE,
        ERROR;

        public CrawlingState copy() {
            // Enum constants are singletons, so each case returns the same constant as this.
            switch(this) {
                case NOT_STARTED:
                    return CrawlingState.NOT_STARTED;
                case IN_PROCESS:
                    return CrawlingState.IN_PROCESS;
                case INTERRUPTED:
                    return CrawlingState.INTERRUPTED;
                case DONE:
                    return CrawlingState.DONE;
                case ERROR:
                    return CrawlingState.ERROR;
            }
            // Reached only if a constant is added without a matching case.
            return ERROR; // impossible state
        }
    }
    private CrawlingState state = CrawlingState.NOT_STARTED;

    private final CrawlThread crawler;
    private final AtomicBoolean interrupted = new AtomicBoolean(false);

    public ObservableCrawler(CrawlThread crawlThread) {
        this.crawler = crawlThread;
    }

    /**
     * Возвращает копию текущего состояния.
     * @return
     */
    public CrawlingState getTaskState() {
        return state.copy();
    }

    public void start() {
        // a thread can only be started once
        if(crawler.getState() == Thread.State.NEW) {
            crawler.start();
            state = CrawlingState.IN_PROCESS;
        }
        while(crawler.isAlive()) {
            if(interrupted.get()) {
                crawler.interrupt();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                LOG.error(ex.toString());
                // An interrupt of the waiting caller ends start with a RuntimeException, so the
                // final state is not set and observers are not notified.
                throw new RuntimeException(ex);
            }
        }
        if(crawler.isInterrupted()) {
            state = CrawlingState.INTERRUPTED;
        }
        else {
            state = CrawlingState.DONE;
        }
        // Observable ignores notifyObservers unless setChanged has been called first.
        this.setChanged();
        this.notifyObservers(state);
    }

}
