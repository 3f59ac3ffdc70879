/*
 * Read-side contract of the cognema store, implemented by PrirotraFactory. It covers lookups of
 * areas and methods by key or name, single cognemas, the full cached set and its tokenized
 * subsets, and a symbol-to-area distribution. It also defines duplicate checks against the
 * database or a working map, and closing the connection.
 */
package prirotra;

import java.util.List;
import java.util.Map;

import jalmeTec.GrammarQueries;

import utils.Map_Set_Container;

public interface PrirotraViews {
    String getArea(int key);
    Area getArea(String name);
    Map<Integer,String> getAreas();

    Cognema_Tokenized getCognema(int key);
    String getMethod(int key);
    int getMethod(String method);

    Map<Integer,String> getMethods();

    Map<Integer,Cognema_Tokenized> getTokenized(GrammarQueries.LemType lemType);
    Map<Integer,Cognema_Tokenized> getTokenized();

    Map<Integer,Cognema_Tokenized> readPrirotra();

    Map_Set_Container getSymsAreaDistrib(GrammarQueries.LemType lemType);

    boolean hasDBCoincidence(Cognema_Tokenized full);

    boolean hasVirtualCoincidence(Cognema_Interface full, Map<Integer,? extends Cognema_Interface> workPrirotra);

    List<Cognema_Tokenized> getPrirotraBySign(String sign);
    List<Cognema_Tokenized> getPrirotraBySense(String sense);

    List<Cognema_Tokenized> getAnyTokenized(int count, GrammarQueries.LemType lemType);

    void closeConnection();
}
