/*
 * Builds a dictionary that maps proposition units to their own integer keys, for use in
 * approximate matching. Instances come from createForSet or newInstance. getPattern and getSource
 * turn a unit list into its key sequence and register any unit not yet known, so that getName can
 * later render every key they return.
 */
package NLP;

import ComplexModel.PUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalmeTec.GrammarQueries;
import jalmeTec.RuleInUnits;
import jalmeTec.Symbol_Interface;

public class AmtDictionaryProposUnits extends AmtDictionary<PUnit> {
    /**
     * Key appended by getSource to end a sequence; getName renders it as "F$" without a map
     * lookup.
     */
    private static final int FINAL_KEY = 0;

    private AmtDictionaryProposUnits(Map<Integer, PUnit> map) {
        super(map);
    }
    
    /**
     * If two units share a key, the later one stays. Passing no units leaves the map empty, and
     * the base constructor throws IllegalArgumentException.
     */
    public static AmtDictionaryProposUnits createForSet(PUnit... units) {
        Map<Integer, PUnit> map = new HashMap<>();
        for(PUnit unit: units)
            map.put(unit.getKey(), unit);
        
        return new AmtDictionaryProposUnits(map);
    }

    /**
     * Same as getPattern with FINAL_KEY appended, e.g. units with keys 5 and 9 give [5, 9, 0].
     */
    public List<Integer> getSource(List<PUnit> units) {
        List<Integer> res = getPattern(units);
        res.add(FINAL_KEY);
        return res;
    }

    public List<Integer> getPattern(List<PUnit> units) {
        List<Integer> res = Lists.newArrayList();
        for(PUnit unit: units) {
            res.add(unit.getKey());
            if(!map.containsKey(unit.getKey()))
                map.put(unit.getKey(), unit);
        }
        return res;
    }

    @Override
    public String getName(int key) {
        if(key == FINAL_KEY)
            return "F$";

        PUnit val = map.get(key);
        if(val == null)
            throw new IllegalStateException("Object with key "+key+" doesn't exist in dictionary.");
        return val.toString();
    }

    public static AmtDictionaryProposUnits newInstance(Collection<Symbol_Interface> syms,
            Collection<RuleInUnits> rules, GrammarQueries.LemType lemType, StopWords sw) {
        Map<Integer, PUnit> map = Maps.newHashMap();

        // Symbols go in first, each flagged by sw as a stop word or not. Left-side rule units are
        // added only for keys not yet present, so a symbol entry is never replaced.
        for (Symbol_Interface sym : syms) {
            PUnit unit = new PUnit(lemType, sym.getKey(), sym.getName(),
                    sw.isStopWord(lemType, sym.getKey()));
            map.put(unit.getKey(), unit);
        }
        for (RuleInUnits rule : rules) {
            for (PUnit unit : rule.getLeft())
                if (!map.containsKey(unit.getKey()))
                    map.put(unit.getKey(), unit);
        }

        return new AmtDictionaryProposUnits(map);
    }

    @Override
    public String toString() {
        return "Units dictionary [" + map.size() + "]";
    }
}
