/*
 * Carries one modeling request: a tokenized cognema, the rule keys to exclude, an area filter, and
 * the state a run leaves behind, which is the task status, report file and derivation. Every query
 * is built through create(cognema, filter), which always puts the cognema's own key into the
 * exclusion set. The list factories fall back to a separate WeightedAreaFilter for each query when
 * no shared filter is given. The class is marked NotThreadSafe, and its mutable fields have no
 * synchronization.
 */
package syletia;

import ComplexModel.AreaFilter;
import ComplexModel.WeightedAreaFilter;

import prirotra.Cognema_Tokenized;
import prirotra.PrirotraViews;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import modeling.DerivInternals;
import modeling.ModelingTask;

import org.apache.http.annotation.NotThreadSafe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import jalmeTec.GrammarQueries;
import jalmeTec.Sentence;

import report.ReportWithStats;

@NotThreadSafe
public class ModelingQuery implements Serializable {
    public final Cognema_Tokenized cognema;
    /**
     * Starts as a one-element set holding the cognema's key.
     */
    public final Set<Integer> excludeCognRules;
    /**
     * Null when no filter applies; setIndividualAreaFilters may replace it later.
     */
    private AreaFilter areaFilter;
    /**
     * New queries start INITIALIZED; isProcessed turns true only once the status is DONE.
     */
    private ModelingTask.TaskStatus status = ModelingTask.TaskStatus.INITIALIZED;
    private File reportPath = null;
    /**
     * The filtered derivation of the last run, null until a run completes.
     */
    private DerivInternals derivation = null;

    private ModelingQuery(Cognema_Tokenized cognema, Set<Integer> excludeCognRules, @Nullable AreaFilter filter) {
        this.cognema = cognema;
        this.excludeCognRules = excludeCognRules;
        areaFilter = filter;
    }

    /**
     * Builds each query's filter from its own cognema, the view's areas and every lemmatized
     * cognema in the view, and overwrites any filter already set. The LEM collection is fetched
     * once, before the loop, and shared by all queries.
     */
    public static void setIndividualAreaFilters(Iterable<ModelingQuery> queries, PrirotraViews cognViews){
        Collection<Cognema_Tokenized> cognemas = cognViews.getTokenized(GrammarQueries.LemType.LEM).values();
        for (ModelingQuery query : queries) {
            AreaFilter filter = WeightedAreaFilter.forCognema(query.getCognema(), cognViews.getAreas(), cognemas);
            query.setAreaFilter(filter);
        }
    }

    public void setAreaFilter(@Nullable AreaFilter areaFilter){
        this.areaFilter = areaFilter;
    }

    public ModelingTask.TaskStatus getStatus() {
        return status;
    }

    public boolean isProcessed() {
        return status == ModelingTask.TaskStatus.DONE;
    }

    public void setStatus(ModelingTask.TaskStatus status) {
        this.status = status;
    }

    public static ModelingQuery create(@NotNull Cognema_Tokenized cognema,
                                       @Nullable AreaFilter filter) {
        // Sets.newHashSet builds a new mutable set, so each query owns its own exclusion set.
        Set<Integer> excludeCognRules = Sets.newHashSet(cognema.getKey());
        return new ModelingQuery(cognema, excludeCognRules, filter);
    }

    public static List<ModelingQuery> create(@NotNull Cognema_Tokenized cognema,
                                             @Nullable AreaFilter filter, PrirotraViews cognViews) {
        // Wraps the single cognema in a list and delegates, so one cognema also gets the fallback
        // filter when filter is null.
        return create(Lists.newArrayList(cognema), filter, cognViews);
    }

    public static List<ModelingQuery> create(@NotNull Collection<Cognema_Tokenized> cognemas,
                                             @Nullable AreaFilter filter,
                                             PrirotraViews cognViews) {
        List<ModelingQuery> res = Lists.newArrayList();
        for (Cognema_Tokenized c : cognemas) {
            res.add(create(c, filter));
        }
        // Every query was first created with the null filter; here each one gets its own.
        if (filter == null) {
            setIndividualAreaFilters(res, cognViews);
        }
        return res;
    }

    @NotNull
    private static List<ModelingQuery> create(List<ReportWithStats> reports, AreaFilter areaFilter, PrirotraViews cognViews) {
        List<ModelingQuery> queries = new ArrayList<>();
        for (ReportWithStats r : reports){
            // A null lookup would fail in create, which reads the cognema's key.
            Cognema_Tokenized cogn = cognViews.getCognema(r.getCognInfo().getKey());
            ModelingQuery query = create(cogn, areaFilter);
            queries.add(query);
        }
        return queries;
    }

    @Nullable
    public File getReportPath() {
        return reportPath;
    }

    public void setReportPath(@Nullable File file) {
        this.reportPath = file;
    }

    @Nullable
    public DerivInternals getDerivation() {
        return derivation;
    }

    public void setDerivation(@Nullable DerivInternals derivation) {
        this.derivation = derivation;
    }

    /**
     * The root sentence comes from the lemmatized sense units and the target from the sign units;
     * each call builds a new Sentence.
     */
    public Sentence getRootSentence() {
        return new Sentence(cognema.getSenseUnits(GrammarQueries.LemType.LEM));
    }

    public Sentence getTarget() {
        return new Sentence(cognema.getSignUnits(GrammarQueries.LemType.LEM));
    }

    public Cognema_Tokenized getCognema() {
        return cognema;
    }

    public AreaFilter getFilter() {
        return areaFilter;
    }

    @Override
    public String toString() {
        // Queries print as their cognema's sense, so logged lists of queries read as senses.
        return cognema.getSense();
    }
}
