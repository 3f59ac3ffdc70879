/*
 * Serves the snippet search window. At construction it lists every index unit with its document
 * count, sorted by unit name, and then it answers two requests from the view. processQuery splits
 * the query into tokens, retrieves scored texts from the index and shows them best first.
 * queryChanged keeps only the sorted units whose names begin with the last typed token. setView
 * must be called before either request, because both call back into the view.
 */
package syletia;

import ComplexModel.PUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import utils.CollectionUtils;
import utils.MyFuncs;
import utils.StringUtils;

import syletia.entity.AnnotatedText;

public class SearchSnippetsController {
    private SearchSnippetsView view;
    private final Index index;
    private final List<PUnitDocs> units;

    public SearchSnippetsController(@NotNull Index index){
        this.index = index;
        List<PUnitDocs> sortedUnits = new ArrayList<>();
        for (PUnit u : index.getKeys()){
            sortedUnits.add(new PUnitDocs(u, index.getDocsCount(u)));
        }
        // Sorting by name once here keeps the suggestions in name order, since queryChanged
        // filters the list without sorting it again.
        Collections.sort(sortedUnits, new Comparator<PUnitDocs>() {
            @Override
            public int compare(PUnitDocs o1, PUnitDocs o2) {
                return o1.getUnit().getName().compareTo(o2.getUnit().getName());
            }
        });
        units = sortedUnits;
    }

    public void setView(@NotNull SearchSnippetsView view){
        this.view = view;
    }

    /**
     * Writes one line per entry: the score, a separator, then the text; a score of 0.75 gives a
     * line starting with 0.75 | followed by the text.
     */
    private String formatResults(@NotNull List<Map.Entry<AnnotatedText, Double>> texts){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<AnnotatedText, Double> entry : texts){
            sb.append(entry.getValue()).append(" | ");
            sb.append(entry.getKey()).append("\n");
        }
        return sb.toString();
    }

    public void processQuery(@NotNull String queryString){
        if (view == null)
            throw new RuntimeException("View not defined for"+getClass().getCanonicalName());
        List<String> tokens = MyFuncs.separateTokens(queryString, false);
        // An empty token list, as from a blank query, leaves the log and the snippets unchanged.
        if (!tokens.isEmpty()){
            view.addLog(tokens.toString());
            Map<AnnotatedText, Double> map = index.retrieve(tokens);
            List<Map.Entry<AnnotatedText, Double>> texts = CollectionUtils.sortByValues(map);
            // sortByValues sorts ascending: the best-scored snippet goes first.
            Collections.reverse(texts);
            view.showSnippets(formatResults(texts));
        }
    }

    /**
     * Starts empty, so a first call with empty text is skipped and shows nothing.
     */
    private String prevQuery ="";
    
    public void queryChanged(@NotNull String query){
        if (!query.equals(prevQuery)){
            String lastToken = StringUtils.lastToken(query);
            List<PUnitDocs> uts = new LinkedList<>();
            // An empty last token shows every unit; otherwise the match is case-sensitive, so a
            // last token ab keeps abc but not Abc.
            if (!lastToken.isEmpty()) {
                for (PUnitDocs ud : units) {
                    if (ud.getUnit().getName().startsWith(lastToken))
                        uts.add(ud);
                }
            }
            else {
                for (PUnitDocs ud : units) {
                    uts.add(ud);
                }
            }
            view.showSuitableTokens(uts);
            // Updated only after the view is refreshed, so the same text sent again does nothing.
            prevQuery = query;
        }
    }
}
