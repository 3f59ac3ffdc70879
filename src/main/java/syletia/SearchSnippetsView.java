/*
 * Callbacks the controller uses to write log lines, snippet text and token rows.
 */
package syletia;

import java.util.Collection;

public interface SearchSnippetsView {
    void addLog(String msg);
    void showSnippets(String results);
    void showSuitableTokens(Collection<PUnitDocs> units);
}
