/*
 * Scores a held-out sample set with a regression model and packages the outcome for reporting. The
 * package holds the model coefficients, the ROC points with their area and optimal point,
 * per-query listings of the training and evaluation samples with their symbol names, and a
 * histogram built over all samples. create does the computing. save then writes a dated folder
 * with the histogram CSV, a ROC picture and an XML dump of the whole object. The nested chunk
 * types group samples by query key and are filled through small builders.
 */
package report;

import com.google.common.collect.SetMultimap;

import decision.RankMaximizer;
import decision.RankedSamples;
import decision.RegressModel;
import decision.Sample;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import jalmeTec.GrammarQueries;

import utils.CSVUtils;
import utils.DateTime;
import utils.FileFuncs;
import utils.MyFuncs;

public class EvaluationResults {

    private Options options;

    private ModelParams modelParams;

    private List<TrainChunk> train;

    private List<EvalChunk> eval;

    private RankMaximizer.Histogram hist;

    public EvaluationResults(Options options, ModelParams modelParams, List<TrainChunk> train, List<EvalChunk> eval, RankMaximizer.Histogram histogram) {
        this.options = options;
        this.modelParams = modelParams;
        this.train = train;
        this.eval = eval;
        this.hist = histogram;
    }

    /**
     * Scores evalSet with the model and derives the ROC, its area and the optimal point.
     * prirotraRelevantToData needs an entry for every query key in both sets, or composing the
     * chunks fails with a NullPointerException.
     */
    @Nullable
    public static EvaluationResults create(Options options, RegressModel model, Set<Sample> trainSet, Set<Sample> evalSet, GrammarQueries grammar, Map<Integer, CognemaInfo> prirotraRelevantToData) throws Exception {
        // Only evalSet is scored, and the ROC, its area and its optimal point all come from this
        // one ranking, so trainSet does not enter these numbers.
        RankedSamples evaluated = model.eval(evalSet);
        List<RankedSamples.ROCPoint> roc = evaluated.ROC_Points();
        double aux = RankedSamples.area(roc);
        ModelParams modelParams = new ModelParams(model.getCoeffs(), roc, aux, RankedSamples.optimalPoint(roc));
        List<TrainChunk> trainValues = TrainChunk.composeTrainData(grammar, trainSet, prirotraRelevantToData);
        List<EvalChunk> evalValues = EvalChunk.composeEvaluationData(grammar, evaluated, prirotraRelevantToData);
        // The two sets are merged into a list, so a sample present in both appears twice in the
        // histogram input.
        List<Sample> samples = new ArrayList<>();
        samples.addAll(trainSet);
        samples.addAll(evalSet);
        // calcCompRanks gives back nothing used here, so its effect lies in the samples
        // themselves, and it has to run before getHistogram reads the same list.
        RankMaximizer.calcCompRanks(samples, RankMaximizer.CompositeRank.withEqualCoeffs());
        RankMaximizer.Histogram hist = RankMaximizer.getHistogram(samples, 10);
        return new EvaluationResults(options, modelParams, trainValues, evalValues, hist);
    }

    public RankMaximizer.Histogram getHist() {
        return hist;
    }

    public ModelParams getModelParams() {
        return modelParams;
    }

    /**
     * Snapshot of the fitted model for the XML report; rocGraphFilename stays null until save sets
     * it.
     */
    public static class ModelParams {
        public List<Double> coeffs;
        public List<RankedSamples.ROCPoint> roc;
        public double aux;
        private String rocGraphFilename;
        public RankedSamples.ROCPoint optimalPoint;

        public ModelParams(double[] coeffs, List<RankedSamples.ROCPoint> roc, double aux, RankedSamples.ROCPoint optPoint) {
            // The coefficients are copied value by value into a new boxed list, so later writes to
            // the passed array do not reach this object.
            List<Double> coeffsList = new ArrayList<>();
            for (int i = 0; i < coeffs.length; i++) {
                coeffsList.add(coeffs[i]);
            }
            this.coeffs = coeffsList;
            this.roc = roc;
            this.aux = aux;
            this.optimalPoint = optPoint;
        }

        public void setRocGraphFilename(String rocGraphFilename) {
            this.rocGraphFilename = rocGraphFilename;
        }
    }

    /**
     * One query's training samples, labelled with the sense text of that query's cognema.
     */
    public static class TrainChunk {
        public int queryKey;
        public String query;
        public List<TrainSample> units;

        /**
         * Chunk order follows the multimap's key iteration, not key order. Every query key must be
         * in prirotra, and every symbolKey must resolve in grammar.
         */
        private static List<TrainChunk> composeTrainData(GrammarQueries grammar, Set<Sample> trainSet, Map<Integer,  CognemaInfo> prirotra) {
            List<TrainChunk> trainValues = new ArrayList<>();
            SetMultimap<Integer, Sample> samplesByQuery = Sample.groupByQuery(trainSet);
            for (Integer queryKey : samplesByQuery.keySet()) {
                String sense = prirotra.get(queryKey).getSense();
                Builder builder = new Builder(queryKey, sense);
                for (Sample sample : samplesByQuery.get(queryKey)) {
                    TrainSample trSample = new TrainSample(sample.symbolKey, grammar.getSym(sample.symbolKey).getName(), sample.positive);
                    builder.addSample(trSample);
                }
                trainValues.add(builder.build());
            }
            return trainValues;
        }

        /**
         * Collects samples for one query. build hands over its own list rather than a copy, so
         * samples added after build also show up in the built chunk.
         */
        public static class Builder {
            private int queryKey;
            private String query;
            private List<TrainSample> units;

            public Builder(int queryKey, String query) {
                this.queryKey = queryKey;
                this.query = query;
                this.units = new ArrayList<>();
            }

            public Builder addSample(TrainSample sample) {
                units.add(sample);
                return this;
            }

            public TrainChunk build() {
                TrainChunk train = new TrainChunk();
                train.queryKey = queryKey;
                train.query = query;
                train.units = units;
                return train;
            }
        }

        /**
         * One training sample as listed in the report: its symbol key, the grammar's name for it,
         * and its class label.
         */
        public static class TrainSample {
            public final int key;
            public final String name;
            public final boolean positive;

            public TrainSample(int sampleKey, String sampleName, boolean positive) {
                this.key = sampleKey;
                this.name = sampleName;
                this.positive = positive;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder("TrainSample key:");
                sb.append(key).append(", name: ").append(name).append(", positive: ").append(positive);
                return sb.toString();
            }
        }
    }

    /**
     * One query's evaluation samples, with the sense text as the query label.
     */
    public static class EvalChunk {
        public int queryKey;
        public String query;
        public List<EvaluationSample> units;

        /**
         * Groups samples the same way as composeTrainData and needs the same thing: every query
         * key must be in prirotra and every symbolKey must be in grammar. Each unit also records
         * the score that the ranking gave the sample.
         */
        public static List<EvalChunk> composeEvaluationData(GrammarQueries grammar, RankedSamples eval, Map<Integer, CognemaInfo> prirotra) {
            List<EvalChunk> evalValues = new ArrayList<>();
            SetMultimap<Integer, Sample> samplesByQuery = Sample.groupByQuery(eval.getSamples());
            for (Integer queryKey : samplesByQuery.keySet()) {
                EvalChunk.Builder builder = new EvalChunk.Builder(queryKey, prirotra.get(queryKey).getSense());
                for (Sample sample : samplesByQuery.get(queryKey)) {
                    EvalChunk.EvaluationSample trSample = new EvalChunk.EvaluationSample(sample.symbolKey, grammar.getSym(sample.symbolKey).getName(), sample.positive, eval.getValue(sample));
                    builder.addSample(trSample);
                }
                evalValues.add(builder.build());
            }
            return evalValues;
        }

        /**
         * Like TrainSample, plus the value the ranking assigned to the sample.
         */
        public static class EvaluationSample {
            public final int key;
            public final String name;
            public final boolean positive;
            public final double evaluationValue;

            public EvaluationSample(int sampleKey, String sampleName, boolean positive, double evaluationValue) {
                this.key = sampleKey;
                this.name = sampleName;
                this.positive = positive;
                this.evaluationValue = evaluationValue;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder("EvaluationSample key:");
                sb.append(key).append(", name: ").append(name).append(", positive: ").append(positive).append(", evalValue: ").append(evaluationValue);
                return sb.toString();
            }
        }

        /**
         * Mirrors the training builder, including the shared list handed over on build.
         */
        public static class Builder {
            private int queryKey;
            private String query;
            private List<EvalChunk.EvaluationSample> units;

            public Builder(int queryKey, String query) {
                this.queryKey = queryKey;
                this.query = query;
                this.units = new ArrayList<>();
            }

            public EvalChunk.Builder addSample(EvalChunk.EvaluationSample sample) {
                units.add(sample);
                return this;
            }

            public EvalChunk build() {
                EvalChunk eval = new EvalChunk();
                eval.queryKey = queryKey;
                eval.query = query;
                eval.units = units;
                return eval;
            }
        }
    }

    /**
     * Writes into a new subfolder under the session folder, named eval_ plus the current date and
     * time. The ROC file name must be set before serialization so the XML carries it. The XML
     * starts with a stylesheet instruction pointing at eval.xslt, and updateEvalXSLT is called
     * once the XML is written.
     */
    public void save(@NotNull SessionContainer container) throws FileNotFoundException, IOException {
        File folder = FileFuncs.createOrOpenDirectory(new File(container.getSessionFolder(), "eval_" + DateTime.currentDateTime()));
        saveHistogram(hist, folder);
        String pictureFilename = saveROC_Chart(modelParams.roc, folder);
        modelParams.setRocGraphFilename(pictureFilename);
        // currentDateTime is called again here, so the file's stamp can differ from the folder's
        // if the clock has moved on.
        FileFuncs.serializeToXML(this, new File(folder + "/evalResults_" + DateTime.currentDateTime() + ".xml"), "<?xml-stylesheet type='text/xsl' href='eval.xslt'?>\n", FileFuncs.EncType.UTF8);
        container.updateEvalXSLT();
    }

    public void saveHistogram(RankMaximizer.Histogram histogram, File folder) throws IOException {
        FileFuncs.writeToFile(new File(folder, "histogram.csv"), histogram.csv(), FileFuncs.EncType.UTF8, false);
    }

    /**
     * Each array is written as one row with the columns 1-sp, se and cutoff, in that order, to
     * roc.csv inside folder.
     */
    public void saveROC_CSV(List<double[]> roc, String folder) throws IOException {
        CSVUtils.save(roc, new String[]{"1-sp", "se", "cutoff"}, folder + "/roc.csv");
    }

    /**
     * Returns only the bare file name, not the full path, and save stores that form in ModelParams
     * and the XML.
     */
    public String saveROC_Chart(List<RankedSamples.ROCPoint> roc, File folder) throws IOException {
        ChartPainter chart = new ChartPainter("ROC graph", "1 - sp", "se");
        // The area is recomputed from roc rather than taken from modelParams.aux, and its rounded
        // value becomes the series name shown in the legend.
        BufferedImage buffImage = chart.renderROC(roc, "AUX = " + MyFuncs.round(RankedSamples.area(roc), 2));
        String pictureFilename = "roc.png";
        ChartPainter.save(folder.getCanonicalPath() + "/" + pictureFilename, buffImage);
        return pictureFilename;
    }
}
