package ir;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.http.annotation.NotThreadSafe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.SessionContainer;

/**
 * Заметки о параллельности:
 * Провайдер отвечает на запросы и получает результаты. Если для него зарезервировать отдельный поток, то
 * проблемы параллельности исчезнут.
 * Однако, если требуется так, чтобы к провайдеру можно было обращаться из нескольких потоков, то у нас проблема
 * т.к.
 * 1. результат может приходить несколько раз
 * 2. проверка не изолирована, а sliceToSession не является конкурентным словарем
 *
 */
@NotThreadSafe
public class SliceUpdater implements RequestProvider {
    private static final Logger logger = LoggerFactory.getLogger(SliceUpdater.class);

    /**
     * Marks whether any slice of the session received a result. flush saves only sessions marked
     * true.
     */
    private final Map<SessionContainer, Boolean> sessions = new HashMap<SessionContainer, Boolean>();
    private final Map<Cache.Slice, SessionContainer> sliceToSession = new HashMap<Cache.Slice, SessionContainer>();
    /**
     * One ID may be missing from several slices. The multimap keeps each (ID, slice) pair once.
     */
    private final Multimap<CacheEntity.ID, Cache.Slice> idToSlice = HashMultimap.create();
    private Queue<CacheEntity.ID> queue = new LinkedList<CacheEntity.ID>();

    /** of one session
     * 
     * @param session
     * @return
     */
    static public @NotNull SliceUpdater create(@NotNull SessionContainer session) {
        List<SessionContainer> list = new ArrayList<SessionContainer>();
        list.add(session);
        return new SliceUpdater(list);
    }

    // TODO: нет метода, который указывал бы список сессий, которые обслуживает данный апдейтер

    public SliceUpdater(Iterable<SessionContainer> sessions) {
        for(SessionContainer session : sessions) {
            try {
                // Sessions whose slice is null or unreadable are skipped. Read errors are only
                // logged.
                Cache.Slice sl = session.readSlice();
                if(sl == null) continue;
                Set<CacheEntity.ID> ids = sl.getNotAvailable();
                // A session with nothing missing never enters sessions, so flush never saves it.
                if(!ids.isEmpty()) {
                    for(CacheEntity.ID id : ids) {
                        idToSlice.put(id, sl);
                    }
                    sliceToSession.put(sl, session);
                    this.sessions.put(session, false);
                }
                sliceToSession.put(sl, session);
                // The queue is rebuilt from all IDs gathered so far, so after the loop it holds
                // each distinct ID once.
                queue = new LinkedList<CacheEntity.ID>(idToSlice.keySet());
            } catch (IOException ex) {
                logger.error(ex.toString());
            }
        }
    }

    /**
     * Проблема параллельности: из нескольких потоков данный метод можем вызвать,
     * получить null и
     * @return
     */
    @Override
    @Nullable
    public CacheEntity.ID poll() {
        return queue.poll();
    }

    @Override
    @NotNull
    public void reportResult(@NotNull CacheEntity.ID id, @NotNull Integer count) {
        // Unknown or already reported IDs only cause a warning, so a repeated result is ignored.
        if(idToSlice.containsKey(id)) {
            for(Cache.Slice sl : idToSlice.get(id)) {
                sl.addStats(id, count);
                sessions.put(sliceToSession.get(sl), true);
            }
            // countOfUnprocessed counts (ID, slice) pairs, not distinct IDs. One ID missing from
            // two slices counts 2 until it is reported.
            idToSlice.removeAll(id);
        }
        else {
            logger.warn("We get ID {} which doesn't exists in map", id);
        }
    }

    @Override
    public int countOfUnprocessed() {
        return idToSlice.size();
    }

    @Override
    public void flush() {
        // Marking is per session, so every slice of a marked session is saved. A failed save is
        // logged and the rest continue.
        for(Map.Entry<Cache.Slice, SessionContainer> entry : sliceToSession.entrySet()) {
            if(Boolean.TRUE.equals(sessions.get(entry.getValue()))) {
                try {
                    entry.getValue().saveSlice(entry.getKey());
                } catch (IOException ex) {
                    logger.error(ex.toString());
                }
            }
        }
    }
}
