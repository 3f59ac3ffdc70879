/*
 * Reads every lemmatized cognema from the views, keeps those the PrirotraFilter accepts, and
 * builds one ModelingQuery for each kept cognema, in the order the filter returns them.
 * ModelEvalCycle.composeQueries calls it, and it adds a filter for each query afterwards when
 * areaFilter is null.
 */
package syletia;

import ComplexModel.AreaFilter;

import prirotra.Cognema_Tokenized;
import prirotra.PrirotraFilter;
import prirotra.PrirotraViews;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries;

/**
 * Turns lemmatized prirotra that pass a filter into queries. At most MAX_QUERIES_COUNT queries are
 * built, all sharing the given area filter.
 */
public class QueriesProvider {
    private static final Logger LOG = LoggerFactory.getLogger(ModelEvalCycle.class);

    private final PrirotraViews cViewer;

    public static final int MAX_QUERIES_COUNT = 200;

    public QueriesProvider(@NotNull PrirotraViews cViewer){
        this.cViewer = cViewer;
    }

    @Nullable
    public List<ModelingQuery> getQueries(@NotNull PrirotraFilter cognFilter,
                                          @Nullable AreaFilter areaFilter) {
        Collection<Cognema_Tokenized> all = cViewer.getTokenized(GrammarQueries.LemType.LEM).values();
        // When more pass than the cap, only the first ones of this list are kept, so the filter's
        // output order decides which are dropped.
        List<Cognema_Tokenized> prirotra = cognFilter.filter(all);

        // An empty result yields null, not an empty list, and composeQueries passes that null on
        // unchanged.
        if (prirotra.isEmpty()) {
            LOG.warn("No prirotra for modeling.");
            return null;
        }
        if (prirotra.size() > MAX_QUERIES_COUNT) {
            // For example, 350 filtered prirotra give 200 queries.
            prirotra = prirotra.subList(0, MAX_QUERIES_COUNT);
        }
        LOG.info("Modeling queries: {}", prirotra.size());

        List<ModelingQuery> data = Lists.newArrayList();
        for (Cognema_Tokenized c : prirotra) {
            // Every query gets the same areaFilter reference, which may be null.
            data.add(ModelingQuery.create(c, areaFilter));
        }
        return data;
    }
}
