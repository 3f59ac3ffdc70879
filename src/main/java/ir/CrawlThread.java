package ir;

import dbPackage.ContentDBFunc;

import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.SessionContainer;

/**
 * Если stopWhenRequestsProcessed установлен, процесс работает до исчерпания запросов, которые ему сказали обработать.
 * То есть, если запросы не добавляются после создания CrawlThread'а, то он завершит работу по
 * отсутствию задач.
 * Если запросы добавляются извне, то необходимо каким-либо образом сообщить процессу, чтобы он завершил работу.
 */
public class CrawlThread extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(CrawlThread.class);

    private final SearcherEngineConnector requester;
    private final RequestProvider requestProvider;
    private final int delay;
    private final boolean stopWhenRequestsProcessed;

    /**
     * На вход дается провайдер реквестов; при отсутствии бездельничает при каждом цикле.
     * Нельзя создавать процесс, передав ему ответственность за обработку слайса, не обеспечив его методом
     * завершения работы. Иначе в фоновом режиме будет буйствовать процесс и кушать ресурсы!
     * @param requestProvider Поставщик задач в любой момент может начать возвращать null. Будем продолжать работу, пока
     * requestProvider не завершит свою работу. Должно сказать: все уже все обработал.
     * @param requester
     * @param delayBetweenRequests
     */
    public CrawlThread(@NotNull RequestProvider requestProvider, @NotNull SearcherEngineConnector requester, int delayBetweenRequests, boolean stopWhenAllRequestsProcessed) {
        this.requester = requester;
        this.delay = delayBetweenRequests;
        this.requestProvider = requestProvider;
        this.stopWhenRequestsProcessed = stopWhenAllRequestsProcessed;
    }

    /**
     * The same cache object hands out the requests and backs the connector, so fetched counts are
     * stored where they were asked for. It runs until interrupted.
     */
    static public CrawlThread createToUpdateBingCache(ContentDBFunc cdb, int delayMSec) {
        CacheDB bingCache = CacheDB.forBing(cdb);
        return new CrawlThread(bingCache, YandexApiConnector.createCached(bingCache), delayMSec, false);
    }

    static public CrawlThread createForSlice(ContentDBFunc cdb, @NotNull Collection<SessionContainer> sessions, @NotNull SearcherEngineConnector seConnector, int delayMSec) {
        // Stops by itself once every slice ID has a reported result, else when interrupted. cdb is
        // not used.
        return new CrawlThread(new SliceUpdater(sessions), seConnector, delayMSec, true);
    }

    /**
     * Течение работы потока таково:
     * 1. запускаем периодическую задачу
     * 2. периодическая задача работает на основе провайдера и отправляет запросы
     * 3. процесс ждет завершения работы либо по интеррапту, либо когда закончатся задачи(если stopWhenRequestsProcessed==false, то никогда)
     */
    @Override
    public void run() {
        LOG.info("Stats request started.");
        // A single worker thread, so only one request is in flight at a time and the provider is
        // called from one worker thread.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
        // The first poll comes after delay ms, then each next run starts delay ms after the
        // previous one ends. delay must be positive or scheduleWithFixedDelay throws
        // IllegalArgumentException.
        executorService.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                // A failed run is only logged: an exception thrown out of here would cancel all
                // later runs of the executor.
                try {
                    CacheEntity.ID id = requestProvider.poll();
                    if(id != null) {
                        Integer count = requester.getDocsCount(id);
                        // A null count means no answer. Nothing is reported for that ID.
                        if(count != null) {
                            requestProvider.reportResult(id, count);
                            LOG.debug("Docs count requested for {}: {}", id, count);
                        }
                    }
                } catch (RuntimeException ex) {
                    LOG.error(ex.toString());
                }
            }
        }, delay, delay, TimeUnit.MILLISECONDS);
        Thread thread = Thread.currentThread();
        // Checks every 100 ms. With stopWhenRequestsProcessed false, only an interrupt ends the
        // loop.
        while(!thread.isInterrupted() &&
                (
                    !stopWhenRequestsProcessed || 
                    requestProvider.countOfUnprocessed() > 0
                )
            )
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                LOG.error(ex.toString());
                // sleep clears the flag; restore it so the loop sees the interrupt
                thread.interrupt();
            }
        }
        // This only chooses the log message. The outcome is not returned.
        if(requestProvider.countOfUnprocessed() == 0) {
            LOG.info("All requests were processed.");
        }
        else {
            LOG.warn("Crawling was interrupted.");
        }

        // Lets a running task finish. awaitTermination waits at most 10 s and its result is
        // ignored. The interrupt that ended the loop is cleared first, or the wait would end at once
        // and flush would run while the task still reports its result.
        executorService.shutdown();
        Thread.interrupted();
        try {
            executorService.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            LOG.error(ex.toString());
        }
        // Saves what the provider gathered (SliceUpdater writes the slices).
        requestProvider.flush();
        LOG.info("DocsCount request stopped.");
    }

}
