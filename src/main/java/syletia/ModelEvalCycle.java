/*
 * Runs one modeling-and-evaluation cycle: queries built from filtered prirotra go to a
 * ModelingTaskExecutor, the reports it leaves in the session are read back and joined with a cache
 * slice, and the resulting reports with stats are split into training and evaluation samples for a
 * RegressModel. composeQueries produces the queries, and fullCycle drives the rest in order
 * through preprocessQueriesByModeler, saveModelingReports and writeDescription. Each of these
 * steps writes into the same SessionContainer. The split, the model and the evaluation can each
 * come back null, which fullCycle turns into a false result.
 */
package syletia;

import ComplexModel.AreaFilter;

import prirotra.PrirotraFilter;

import decision.RegressModel;
import decision.Sample;

import ir.Cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import modeling.CommonStructures;
import modeling.ModelingTaskExecutor;
import modeling.SessionOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.CognemaInfo;
import report.EvaluationResults;
import report.Report;
import report.ReportQueryProvider;
import report.ReportWithStats;
import report.SessionContainer;
import report.XMLReportManager;

import utils.CollectionUtils;

public class ModelEvalCycle {
    private static final Logger LOG = LoggerFactory.getLogger(ModelEvalCycle.class);

    /**
     * Returns null when the provider finds no prirotra. With no shared area filter, each query gets
     * a filter computed from its own cognema.
     */
    public static List<ModelingQuery> composeQueries(
            QueriesProvider queriesProvider,
            PrirotraFilter cognFilter,
            AreaFilter areaFilter,
            CommonStructures structs) {
        List<ModelingQuery> queries = queriesProvider.getQueries(cognFilter, areaFilter);
        if (queries != null && areaFilter == null) {
            ModelingQuery.setIndividualAreaFilters(queries, structs.getCognViews());
        }
        return queries;
    }

    /**
     * Returns true only when an EvaluationResults object was built; saving it is optional and does
     * not change the result. The sample sets, the model and the CognemaInfo map all come from the
     * reports of this one modeler run.
     */
    public static boolean fullCycle(
            List<ModelingQuery> queries,
            CommonStructures structs,
            SessionOptions opts,
            SessionContainer session,
            String prirotraFilterDescription,
            boolean makeIRRequests,
            boolean saveResults)
            throws IOException, Exception {
        
        List<ReportWithStats> reports = preprocessQueriesByModeler(queries, opts, structs, session, makeIRRequests, prirotraFilterDescription);
        
        // The 50 is passed as trainPerc to the percent split, and the first part of that split
        // becomes the training set.
        TrainAndEvalSets sets = TrainAndEvalSets.create(reports, 50);
        if (sets == null) {
            return false;
        }
        // The model sees only the training samples; the evaluation samples are held back for
        // EvaluationResults.
        RegressModel model = RegressModel.create(sets.trainSet);
        if (model == null) {
            return false;
        }
        
        // Read from all reports, training and evaluation alike, so the map covers every cognema in
        // the run.
        Map<Integer, CognemaInfo> prirotraRelevantToData = CognemaInfo.readFromReports(reports);
        // Options come from the first report, so this line needs at least one report in the list.
        EvaluationResults evalResults = EvaluationResults.create(reports.get(0).getOptions(), model, sets.trainSet, sets.evalSet,
            structs.getMaps().getgQueries(), prirotraRelevantToData);
        // Saving is skipped when saveResults is false or evaluation produced nothing; the return
        // value depends only on evalResults.
        if (saveResults && evalResults != null) {
            LOG.info("Saving of evaluation-results");
            evalResults.save(session);
        }
        
        return evalResults != null;
    }

    /**
     * Starts an executor with one worker per available processor over all queries, waits for it,
     * then reads the reports back and records a description whose count is the number of reports
     * with stats.
     */
    public static List<ReportWithStats> preprocessQueriesByModeler(
            List<ModelingQuery> queries,
            SessionOptions opts,
            CommonStructures structs,
            SessionContainer session,
            boolean makeIRRequests,
            String cognFilterDescription)
            throws IOException, InterruptedException {
        ModelingTaskExecutor executor = ModelingTaskExecutor.createRunning(
                opts, structs, session, queries, Runtime.getRuntime().availableProcessors()
        );

        // Polls every 100 ms; the isShutdown check also ends the wait if the executor stops with
        // queries still unprocessed.
        while (executor.notProcessed() > 0 && !executor.isShutdown()) {
            Thread.sleep(100);
        }
        // Reached on both exits of the loop, so the executor is stopped before any report is read
        // from the session.
        executor.shutdown();

        List<ReportWithStats> statReports = saveModelingReports(session, structs, makeIRRequests);
        writeDescription(cognFilterDescription, opts, session, statReports.size());
        return statReports;
    }

    /**
     * Reads every XML report saved in the container, builds a Cache.Slice over them and stores it,
     * then composes reports with stats from the reports and the slice and saves them as one group
     * report.
     */
    public static List<ReportWithStats> saveModelingReports(@NotNull SessionContainer container,
                                                            CommonStructures structs, boolean makeIRRequest)
            throws IOException {
        LOG.info("Creating reports with stats.");
        XMLReportManager reportMan = new XMLReportManager(container);

        List<ReportQueryProvider> providers = new ArrayList<>();
        List<Report> reps = reportMan.readReports();
        // Each Report goes into a list typed by ReportQueryProvider, which is the element type
        // Cache.Slice.create takes.
        for (Report report : reps) {
            providers.add(report);
        }

        Cache.Slice slice = Cache.Slice
                .create(providers, structs.getCache());

        // The slice is stored in the container before the group report is built from it.
        container.saveSlice(slice);

        if (makeIRRequest) {
            throw new RuntimeException("Not supported.");
        }

        List<ReportWithStats> statReports = XMLReportManager.composeGroupReport(reps, slice);

        reportMan.saveGroupReport(statReports);

        return statReports;
    }

    /**
     * Stores the filter description, the number of modeling results and the session options
     * through the session container.
     */
    public static void writeDescription(String prirotraFilterDescription, SessionOptions opts, SessionContainer session, int modelingResultsCount)
            throws IOException {
        LOG.info("Writing of description.");
        session.saveDescription(prirotraFilterDescription, modelingResultsCount, opts);
    }

    /**
     * Holds the two sample sets of one split; both fields are final and set only by the
     * constructor.
     */
    public static class TrainAndEvalSets {
        public final Set<Sample> trainSet;
        public final Set<Sample> evalSet;

        public TrainAndEvalSets(Set<Sample> trainSet, Set<Sample> evalSet) {
            this.trainSet = trainSet;
            this.evalSet = evalSet;
        }

        /**
         * Null when either set lacks positive or negative samples.
         */
        @Nullable
        public static TrainAndEvalSets create(@NotNull List<ReportWithStats> reports, int trainPerc) {
            // Runs on the whole list before splitting, so it sees every report whichever part it
            // later lands in.
            ReportWithStats.setStatsProvidedByAll(reports);
            List<List<ReportWithStats>> trainAndEval = CollectionUtils.splitByPercent(reports, trainPerc);
            // Index 0 of the split is the training part and index 1 the evaluation part.
            List<ReportWithStats> train = trainAndEval.get(0);
            List<ReportWithStats> eval = trainAndEval.get(1);

            Set<Sample> trainSet = Sample.createEvalOrTrainSet(train);
            Set<Sample> evalSet = Sample.createEvalOrTrainSet(eval);
            return trainSet == null || evalSet == null ? null : new TrainAndEvalSets(trainSet, evalSet);
        }
    }
}
