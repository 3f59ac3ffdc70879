/*
 * Contract for choosing a sublist of cognemas, with a descriptive toString.
 */
package prirotra;

import java.util.Collection;
import java.util.List;

public interface PrirotraFilter {
    List<Cognema_Tokenized> filter(Collection<Cognema_Tokenized> cns);
    @Override
    String toString();
}
