/*
 * Keeps its own copy of a cognema collection and narrows it by exact sign or sense. Each filter
 * returns a new PrirotraList, so filters can be chained while the original stays unchanged.
 * getPrirotra hands out yet another copy, so callers cannot modify the held list.
 */
package prirotra;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class PrirotraList {
    private List<Cognema_Tokenized> prirotra;

    public PrirotraList(Collection<Cognema_Tokenized> items) {
        this.prirotra = Lists.newArrayList(items);

    }

    public PrirotraList filtSign(String sign) {
        List<Cognema_Tokenized> res = Lists.newArrayList();
        for (Cognema_Tokenized cogn : prirotra)
            if (sign.equals(cogn.getSign()))
                res.add(cogn);
        return new PrirotraList(res);
    }

    public PrirotraList filtSense(String sense) {
        List<Cognema_Tokenized> res = Lists.newArrayList();
        for (Cognema_Tokenized cogn : prirotra)
            if (sense.equals(cogn.getSense()))
                res.add(cogn);
        return new PrirotraList(res);
    }

    public List<Cognema_Tokenized> getPrirotra(){
        return Lists.newArrayList(prirotra);
    }
}
