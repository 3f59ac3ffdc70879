package modeling;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries;
import jalmeTec.PosTrans;

import report.Report;
import report.SessionContainer;
import report.XMLReportManager;

import syletia.ModelingQuery;

/**
 * Задача полного моделирования.
 */
public class ModelingTask implements Callable<ModelingQuery> {

    /**
     * Перечисление состояний задачи.
     */
    public static enum TaskStatus {INITIALIZED, DONE, CANCELED, ERROR;};

    private static final Logger LOG = LoggerFactory.getLogger(ModelingTask.class);
    /**
     * Значение максимального числа выполнений правил для V > 0.
     * (От числа найденных маршрутов не зависит.)
     */
    public static final int MAX_EXECS_BETWEEN = 20000;
    
    /**
     * Значение максимального числа выполнений правил для V = 0.
     * (От числа найденных маршрутов не зависит.)
     */
    public static final int MAX_EXECS_UNKNOWN = 10000;
    
    /**
     * Значение максимального числа достигнутых лексем.
     * (От числа найденных маршрутов не зависит.)
     */
    public static final int MAX_REACHED = 2500;

    /**
     * Значение максимального уровня конечных осмысленных маршрутов. 
     */
    public static final int MAX_POSSIBLE_LEVEL = 6;

    /**
     * Запрос на моделирование.
     */
    @NotNull
    private final ModelingQuery query;
    
    /**
     * Параметры моделирования.
     */
    @NotNull
    private final SessionOptions options;
    
    /**
     * Общие для всех компоненты модели.
     */
    @NotNull
    private final CommonStructures structs;
    
    /**
     * Контейнер сессии.
     */
    @NotNull
    private final SessionContainer sessionContainer;

    /**
     * @return общие структуры.
     */
    @NotNull
    public CommonStructures getStructs() {
        return structs;
    }

    /**
     * @return параметры моделирования.
     */
    @NotNull
    public SessionOptions getOptions() {
        return options;
    }

    /**
     * 
     * @param request запрос на моделирование
     * @param structs общие компоненты
     * @param session контейнер сессии
     */
    public ModelingTask(Request request, CommonStructures structs, SessionContainer session) {
        this.options = request.getOptions();
        this.structs = structs;
        this.query = request.getQuery();
        this.sessionContainer = session;
    }

    /**
     * Выполнение полного моделирования для заданного значения V > 0.
     * Прекращает выполнение, если число выполенных трансформаций превысило заданное,
     * или если достигнуто указанное условие.
     * Если выполнение не было прервано (условие достигнуто или число правил исчерпано),
     * выполняет фильтрацию дерева вывода.
     */
    private void singleSearch(@NotNull ModelingQuery query) {        
        // Any exception during the search ends the task with status ERROR instead of leaving
        // call(), so the caller always gets the query back with a status set.
        try {
            Map<Integer, CPoint> pts = Maps.newHashMap();
            CPoint root = CPoint.createExtended(query.getRootSentence());
            root.calcSimilarity(query.getTarget().getSyms());
            Set<ExecTrans> finalExecs = Sets.newHashSet();
            // Ordered by child probability ascending, so last() below always takes the most
            // probable pending transformation and the search runs best-first. Equal probabilities
            // are ordered by id, the earlier created last, so none is dropped as a duplicate.
            SortedSet<ExecTrans> unProcessed = new TreeSet<>(new Comparator<ExecTrans>() {
                @Override
                public int compare(ExecTrans o1, ExecTrans o2) {
                    if (o1.getChildProb() > o2.getChildProb()) {
                        return 1;
                    }
                    if (o1.getChildProb() < o2.getChildProb()) {
                        return -1;
                    }
                    return Integer.compare(o2.getId(), o1.getId());
                }

            });
            List<ExecTrans> processed = Lists.newArrayList();
            Map<Integer, ExecTrans> execs = Maps.newHashMap();

            // Root transformations start at level 1 with the rule's own probability as the path
            // probability.
            for (PosTrans t : root.discoverTransforms(query, options, structs, pts)) {
                ExecTrans exec = ExecTrans.root(t, 1.0*t.getProb(),  1, root);
                execs.put(exec.getId(), exec);
                // A transformation counts as final when its resulting point has any similarity
                // with the target symbols.
                if ( t.getChild().calcSimilarity(query.getTarget().getSyms()) > 0) {
                    finalExecs.add(exec);
                }
                unProcessed.add(exec);
            }
            boolean interrupted = false;

            // The budget counts expanded and pending transformations together, so it bounds the
            // size of the whole search tree, not only the number of expansions.
            while ((processed.size() + unProcessed.size() < MAX_EXECS_BETWEEN)
                    && (!unProcessed.isEmpty())) {
                // Thread.interrupted() also clears the flag; an interrupt, e.g. from
                // Future.cancel(true), ends the loop and the query is marked CANCELED.
                interrupted = Thread.interrupted();
                if (interrupted) {
                    break;
                }
                ExecTrans trans = unProcessed.last();
                unProcessed.remove(trans);
                processed.add(trans);

                CPoint child = trans.getChild();
                for (PosTrans t : child.discoverTransforms(query, options, structs, pts)) {
                    // Path probability is the product of rule probabilities along the chain, e.g.
                    // 0.5 then 0.4 gives 0.2 at level 2.
                    ExecTrans exec = new ExecTrans(trans, t, trans.getChildProb()*t.getProb(), trans
                            .getChildLevel() + 1, root);
                    execs.put(exec.getId(), exec);
                    if ( t.getChild().calcSimilarity(query.getTarget().getSyms()) > 0) {
                        finalExecs.add(exec);
                    }
                    // Transformations that reach options.getMax() are never expanded; they go
                    // straight to processed and still use up the budget.
                    if (exec.getChildLevel() < options.getMax()) {
                        unProcessed.add(exec);
                    } else {
                        processed.add(exec);
                    }
                }
                // With NEAREST range the search stops after the first expansion that yields any
                // final transformation, even with budget left.
                if ((options.getRange() == SessionOptions.RangeRestriction.NEAREST)
                        && (!finalExecs.isEmpty())) {
                    break;
                }
            }
            // Running out of budget or of pending transformations still counts as completion; only
            // an interrupt skips filtering and gives CANCELED.
            if (!interrupted) {
                LOG.debug("До фильтрации в дереве поиска {} трансформаций.", processed.size()
                        + unProcessed.size());
                // Keeps only the chains leading from the root down to final transformations.
                Multimap<Integer, ExecTrans> deriv = cutDerivBySimilarity(finalExecs);
                Set<CPoint> usedPoints = usedPoints(deriv.values(), root);
                LOG.debug("После фильтрации в дереве поиска {} символов, {} трансформаций.",
                        usedPoints.size(), deriv.size());
                DerivInternals results = new DerivInternals();
                results.saveResults(root, null, usedPoints, deriv);
                query.setDerivation(results);
                query.setStatus(TaskStatus.DONE);
            } else {
                query.setStatus(TaskStatus.CANCELED);
            }
        } catch (Exception e) {
            LOG.error(e.toString());
            query.setStatus(TaskStatus.ERROR);
        }
    }

    /**
     * Удаляет из дерева вывода неперспективные ветви на основании сходства с целевыми вершинами.
     *
     * @param finalExecs трансформации, ведущие к целевым вершинам в дереве вывода
     * @return многозначное отображение уровня на трансформации, ведущие к целевым вершинам
     */
    public Multimap<Integer, ExecTrans> cutDerivBySimilarity(Set<ExecTrans> finalExecs) {
        // HashMultimap ignores repeated level/transformation pairs, so a chain shared by several
        // final transformations is stored once.
        Multimap<Integer, ExecTrans> eFiltred = HashMultimap.create();
        for (ExecTrans t : finalExecs) {
            addWithParents(t, eFiltred);
        }
        return eFiltred;
    }

    /**
     * Рекурсивно добавляет трансформацию и все её предшественники в отображение. 
     *
     * @param t добавляемая трансформация
     * @param filtred отображение
     */
    private void addWithParents(ExecTrans t, Multimap<Integer, ExecTrans> filtred) {
        if (t == null) {
            return;
        }
        filtred.put(t.getChildLevel(), t);
        ExecTrans par = t.getParentExec();
        if (par == null) {
            return;
        }
        // Climbing stops at a parent already present, since its ancestors were added with it, so
        // each chain is walked at most once.
        if (!filtred.containsEntry(par.getChildLevel(), par)) {
            addWithParents(par, filtred);
        }
    }

    /**
     * Возвращает набор вершин, полученных в результате моделирования.
     *
     * @param execs результаты моделирования 
     * @param root входное предложение
     * @return множество найденных вершин
     */
    public Set<CPoint> usedPoints(Collection<ExecTrans> execs, CPoint root) {
        Set<CPoint> pts = Sets.newHashSet();
        // The root is always included, so the result is never empty even when no transformation is
        // given.
        pts.add(root);
        for (ExecTrans exec : execs) {
            pts.add(exec.getChild());
        }
        return pts;
    }

    /**
     * Выполнение полного моделирования для заданного V = 0.
     * Прекращает выполнение, если число выполенных трансформаций превысило заданное,
     * или если число достигнутых лексем превысило заданное.
     * Если выполнение не было прервано (условие достигнуто или число правил исчерпано),
     * выполняет фильтрацию дерева вывода и сохраняет найденные лексические единицы в отчёте.
     */
    private void unknownSearch(@NotNull ModelingQuery query) {
        // Counts expanded transformations plus leaves stopped at the maximum level; compared
        // against MAX_EXECS_UNKNOWN together with the queue size.
        int processed = 0;
        try {
            ReachedUnits reached = new ReachedUnits(query.getCognema().getSenseUnits(GrammarQueries.LemType.LEM), 
                                                    structs.getMaps().getgQueries().getSW().getLemmatizedSet());
            CPoint root = CPoint.createExtended(query.getRootSentence());
            Map<Integer, CPoint> pts = new ConcurrentHashMap<>();
            // The root is put into the point map under its hash code before any transformation is
            // discovered.
            pts.put(root.hashCode(), root);
            LOG.debug("Search for: {} {}", query.getCognema().getKey(), query.getCognema().getSense());

            SortedSet<ExecTrans> unProcessed = new TreeSet<>(new Comparator<ExecTrans>() {
                @Override
                public int compare(ExecTrans o1, ExecTrans o2) {
                    if (o1.getChildProb() > o2.getChildProb()) {
                        return 1;
                    }
                    if (o1.getChildProb() < o2.getChildProb()) {
                        return -1;
                    }
                    return 0;
                }

            });
            Map<Integer, ExecTrans> execs = Maps.newHashMap();
            LOG.debug("Get first execs from root");
            for (PosTrans t : root.discoverTransforms(query, options, structs, pts)) {
                ExecTrans exec = ExecTrans.root(t,  1.0*t.getProb(), 1, root);
                execs.put(exec.getId(), exec);
                unProcessed.add(exec);
            }
            boolean interrupted = false;

            // Stops on whichever comes first: the transformation budget, MAX_REACHED units, or an
            // empty queue.
            while ((processed + unProcessed.size() < MAX_EXECS_UNKNOWN) && (reached.size() < MAX_REACHED)
                    && (!unProcessed.isEmpty())) {
                interrupted = Thread.interrupted(); 
                if (interrupted) {
                    break;
                }
                ExecTrans trans = unProcessed.last();
                unProcessed.remove(trans);
                processed++;
                CPoint child = trans.getChild();
                
                for (PosTrans t : child.discoverTransforms(query, options, structs, pts)) {
                    ExecTrans exec = new ExecTrans(trans, t, trans.getChildProb()*t.getProb(), trans
                            .getChildLevel() + 1, root);
                    execs.put(exec.getId(), exec);
                    // Every new transformation is offered to the reached units, whether or not it
                    // will be expanded.
                    reached.add(exec, query.getFilter());
                    if (exec.getChildLevel() < options.getMax()) {
                        unProcessed.add(exec);
                    } else {
                        processed++;
                    }
                    // Leaves the inner loop at once; the outer condition then ends the search, so
                    // the rest of this child's transformations are not created.
                    if (reached.size() >= MAX_REACHED) {
                        break;
                    }
                }
            }

            if (!interrupted) {
                LOG.debug("Filtering results.");
                Multimap<Integer, ExecTrans> deriv = cutDerivByArea(reached.values());
                Set<CPoint> points = usedPoints(deriv.values(), root);
                LOG.debug("After filtering derivation tree contains {} symbols, {} transformations.",
                        points.size(), deriv.size());
                DerivInternals results = new DerivInternals();
                results.saveResults(root, reached, points, deriv);
                query.setDerivation(results);
                
                // Save results to disk.
                saveResultsOnDisk(reached);
                query.setStatus(TaskStatus.DONE);
            } else {
                query.setStatus(TaskStatus.CANCELED);
            }
        } catch (Exception e) {
            LOG.error(e.toString());
            query.setStatus(TaskStatus.ERROR);
        }
    }

    /**
     * Сохранение опций и найденных атомарных лексических единиц на диске. 
     *
     * @param reached найденные лексические единицы
     * @throws IOException при ошибке сохранения отчёта
     */
    private void saveResultsOnDisk(@NotNull ReachedUnits reached) throws IOException {
        XMLReportManager repManager = new XMLReportManager(sessionContainer);
        Report report = Report.create(options, query, structs.getCognViews(), true,
                                      reached.values());
        // The path returned by the report manager is stored on the query for the caller.
        query.setReportPath(repManager.save(report));        
    }
    
    /**
     * Оставляет в дереве вывода только ветви, ведущие к найденным лексическим единицам.
     *
     * @param reached найденные лексические единицы
     * @return многозначное отображение уровня на трансформации, ведущие к найденным единицам
     */
    public Multimap<Integer, ExecTrans> cutDerivByArea(Collection<ReachedUnit> reached) {
        Multimap<Integer, ExecTrans> eFiltred = HashMultimap.create();
        for (ReachedUnit r : reached) {
            for (ExecTrans ex : r.getParentExecs()) {
                addWithParents(ex, eFiltred);
            }
        }
        return eFiltred;
    }


    @Override
    @NotNull
    public String toString() {
        return "ModelingTask for :" + query.toString();
    }

    @Override
    public ModelingQuery call()  {
        // Only BETWEEN and UNKNOWN are handled; any other mode throws from call(), which a Future
        // reports as ExecutionException.
        switch (options.getMode()) {
            case BETWEEN:
                singleSearch(query);
                break;
            case UNKNOWN:
                unknownSearch(query);
                break;
            default:
                throw new IllegalStateException("SearchMode not supported");
        }
        LOG.info("Task complete.");
        return query;
    }
}
