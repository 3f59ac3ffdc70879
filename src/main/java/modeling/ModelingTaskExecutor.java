package modeling;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

import report.SessionContainer;

import syletia.ModelingQuery;

/**
 * Исполнитель заданий на моделирование.
 */
public class ModelingTaskExecutor {

    /**
     * Параметры моделирования.
     */
    private final SessionOptions options;
    
    /**
     * Общие для всех компоненты модели.
     */
    private final CommonStructures structs;
    
    /**
     * Сервис исполнения.
     */
    @NotNull
    private final ExecutorService exec;
    
    /**
     * Контейнер сессии.
     */
    @NotNull
    private final SessionContainer session;
        
    /**
     * Список невыполненных задач.
     */
    private List<Future<ModelingQuery>> submitted;
    
    /**
     * Список выполненных задач.
     */
    private List<Future<ModelingQuery>> done;
    
    /**
     * Список отменённых задач.
     */
    private List<Future<ModelingQuery>> canceled;

    /**
     * Создаёт исполнитель задач на моделирование.
     * 
     * @param options параметры моделирования
     * @param structs общие для всех компоненты модели
     * @param session контейнер сессии
     * @param countOfThreads число потоков исполнений
     */
    private ModelingTaskExecutor(@NotNull SessionOptions options, @NotNull CommonStructures structs, 
                                 @NotNull SessionContainer session, int countOfThreads) {
        this.options = options;
        this.structs = structs;
        this.session = session;
        // Fixed pool: at most countOfThreads tasks run at once, the rest wait in the executor's
        // queue.
        this.exec = Executors.newFixedThreadPool(countOfThreads);
    }

    /**
     * Возвращает исполнитель с запущенными заданиями.
     *
     * @param options параметры моделирования
     * @param structs общие структуры
     * @param session контейнер сессии
     * @param queries запросы на моделирование
     * @param countOfThreads число потоков исполнения
     * @return исполнитель с запущенными заданиями
     */
    @NotNull
    public static ModelingTaskExecutor createRunning(@NotNull SessionOptions options,
                                                     @NotNull CommonStructures structs,
                                                     @NotNull SessionContainer session,
                                                     @NotNull Iterable<ModelingQuery> queries,
                                                     int countOfThreads) {
        // The constructor is private, so every instance comes from here with its lists created and
        // all tasks submitted before it is returned.
        ModelingTaskExecutor exec =  new ModelingTaskExecutor(options, structs, session,
                                                              countOfThreads);
        exec.submitAndStart(queries);
        return exec;
    }



    /**
     * Запускает задания на моделирование.
     *
     * @param queries запросы на моделирование
     */
    private void submitAndStart(Iterable<ModelingQuery> queries) {
        submitted = Lists.newArrayList();
        canceled = Lists.newArrayList();
        done = Lists.newArrayList();
        for (ModelingQuery mq: queries) {
             // Each query gets its own task sharing the same options, common structures and
             // session container.
             Future<ModelingQuery> ft = exec.submit(new ModelingTask(new Request(options, mq), 
                     structs, session));
             submitted.add(ft);
        }
    }

    /**
     * @return Число невыполненных задач.
     */
    public synchronized int notProcessed() {
        // Lists are refreshed first so the count reflects the futures' current state.
        updateLists();
        return submitted.size();
    }

    /**
     * Распределяет задачи по спискам в соответствии с реальным статусом.
     */
    private synchronized void updateLists() {
        // Created only when something has to move, so a pass with no finished tasks allocates
        // nothing.
        List<Future<ModelingQuery>> toRemove = null;
        for (Future<ModelingQuery> ft : submitted) {
            // A cancelled future reports done too; it belongs in the cancelled list.
            if (ft.isDone() && !ft.isCancelled()) {
                done.add(ft);
                if (toRemove == null) {
                    toRemove = Lists.newArrayList();
                }
                toRemove.add(ft);
            } else if (ft.isCancelled()) {
                canceled.add(ft);
                if (toRemove == null) {
                    toRemove = Lists.newArrayList();
                }
                toRemove.add(ft);
            }
        }
        if (toRemove != null) {
            // Removal happens after the loop, since removing inside the for-each would throw
            // ConcurrentModificationException.
            submitted.removeAll(toRemove);
        }
    }

    /**
     * @return общее число задач.
     */
    public synchronized int getTotal() {
        updateLists();
        // Futures only move between the three lists, so the total stays equal to the number of
        // submitted queries.
        return submitted.size() + done.size() + canceled.size();
    }

    /**
     * @return параметры моделирования.
     */
    @NotNull
    public SessionOptions getOptions() {
        return options;
    }

    /**
     * Завершает исполнитель задач.
     */
    public void shutdown() {
        // Already submitted tasks still run to the end; this neither cancels them nor waits for
        // them.
        exec.shutdown();
    }

    /**
     * Возвращает флаг закрытия исполнителя.
     * 
     * @return закрыт ли сервис
     */
    public boolean isShutdown() {
        return exec.isShutdown();
    }

}
