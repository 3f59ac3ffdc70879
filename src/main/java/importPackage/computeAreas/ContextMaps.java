/*
 * Scores how strongly each grammar symbol is tied to one chosen area, using rule probabilities.
 * The constructor loads the symbol-to-area mapping for maps.getLemType() and inverts it. It then
 * files every rule under the areas of its left and right symbols and precomputes weighted pairs of
 * symbols that feed a common symbol. computeSymbolsContext(area) only reads this state, which
 * nothing here changes after construction, and returns one SymbolContext per symbol.
 */
package importPackage.computeAreas;

import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;
import jalmeTec.RuleInUnits;
import jalmeTec.Symbol_with_Rules_Inf;

import utils.CollectionUtils;
import utils.Map_Set_Container;
import utils.TwoKeysContainer_NoKeysOrder;

public class ContextMaps {
    private static final Logger logger = LoggerFactory.getLogger(ContextMaps.class);

    /**
     * Maps a symbol key to its areas; a symbol with no entry belongs to no area.
     */
    private Map_Set_Container<Integer> sym_Areas;
    private Map_Set_Container<Integer> area_Syms;

    // Площади, куда уходит левая часть правила
    private Map_Set_Container<Integer> area_Rules_LEFT;
    // Площади, откуда пришла правая часть правила
    private Map_Set_Container<Integer> area_Rules_RIGHT;

    private GMapsFixedType maps;
    /**
     * Symbol pairs with summed weights from computeIntersectPairs, looked up by a single symbol
     * key in computeSymbolsContext.
     */
    private TwoKeysContainer_NoKeysOrder<IntersectPair> pairs;

    /**
     * Files each rule key under the areas of its left symbols and, separately, under those of its
     * right symbols. A side whose symbols have no areas is skipped, so a rule may be filed for one
     * side only.
     */
    private void distributeConnsByAreas() {
        area_Rules_LEFT = new Map_Set_Container<>();
        area_Rules_RIGHT = new Map_Set_Container<>();

        for(RuleInUnits rule : maps.getRules().values()) {
            Set<Integer> leftAreas = getAreasOf(rule.getLeftSyms());
            if(!leftAreas.isEmpty())
                area_Rules_LEFT.put(leftAreas, rule.getKey());

            Set<Integer> rightAreas = getAreasOf(rule.getRightSyms());
            if(!rightAreas.isEmpty())
                area_Rules_RIGHT.put(rightAreas, rule.getKey());
        }
    }

    /**
     * For each symbol, takes the first left symbol of every rule in its right-rule list. Two such
     * sources form a pair weighted by the smaller of their rule probabilities, and the same pair
     * reached through another symbol adds to that weight. Example: X fed by A at 0.3 and B at 0.5
     * gives (A,B)=0.3; Y fed by A at 0.4 and B at 0.2 adds 0.2, giving 0.5.
     */
    private TwoKeysContainer_NoKeysOrder<IntersectPair> computeIntersectPairs() {
        TwoKeysContainer_NoKeysOrder<IntersectPair> intersectPairs = new TwoKeysContainer_NoKeysOrder<>();

        int pairsApplied = 0;
        int pairsTotal = 0;

        for(Symbol_with_Rules_Inf sym : maps.getSymMap(GrammarQueries.SymbolType.ALL).values()) {
            HashMap<Integer, Integer> symsForInter = Maps.newHashMap();
            for(Integer rKey : sym.getRightRules()) {
                RuleInUnits rule = maps.getRules().get(rKey);
                // Each listed rule must exist and have at least one left symbol, or this line
                // throws; rules sharing a first left symbol collapse to the last one put.
                Integer srcSym = rule.getLeftSyms().get(0);
                symsForInter.put(srcSym, rKey);
            }
            List<Integer> sList = Lists.newArrayList(symsForInter.keySet());

            // Keys come from a set, so s1 and s2 always differ, and n sources give n(n-1)/2 pairs.
            for(int i = 0; i < sList.size() - 1; i++)
                for(int j = i + 1; j < sList.size(); j++) {
                    int s1 = sList.get(i);
                    int s2 = sList.get(j);
                    RuleInUnits r1 = maps.getRules().get(symsForInter.get(s1));
                    RuleInUnits r2 = maps.getRules().get(symsForInter.get(s2));
                    double p = Math.min(r1.getProb(), r2.getProb());

                    IntersectPair pair = intersectPairs.get(s1, s2);
                    if(pair == null) {
                        pair = new IntersectPair(s1, s2, p);
                        intersectPairs.put(s1, s2, pair);
                        pairsTotal ++;
                    } else {
                        pair.add(p);
                        pairsApplied ++;
                    }
                }
        }

        logger.debug("{} связей через посредников найдено, {} связей объединено.", pairsTotal, pairsApplied);

        return intersectPairs;
    }

    /**
     * sym_Areas must be set first, because both the inversion and distributeConnsByAreas read it.
     */
    public ContextMaps(GMapsFixedType maps, PrirotraFactory cognFactory){
        this.maps = maps;
        this.sym_Areas = cognFactory.getSymsAreaDistrib(maps.getLemType());
        this.area_Syms = Map_Set_Container.newInstance_invert(sym_Areas);
        distributeConnsByAreas();
        pairs = computeIntersectPairs();
    }

    /**
     * Returns the union of the areas of the given symbols, skipping symbols without an entry;
     * empty input gives an empty set.
     */
    private HashSet<Integer> getAreasOf(Collection<Integer> syms) {
        HashSet<Integer> set = Sets.newHashSet();
        for(Integer i : syms) {
            HashSet<Integer> areas = sym_Areas.get(i);
            if(areas != null)
                set.addAll(areas);
        }
        return set;
    }

    /**
     * Example for kIn: a symbol with right rules {1,2,3}, where rules 2 and 3 (0.2 and 0.1) are
     * filed left under this area, gets kIn = 0.3.
     */
    public Map<Integer, SymbolContext> computeSymbolsContext(int area) {
        Map<Integer, SymbolContext> contextMap = Maps.newHashMap();
        Map<Integer, Symbol_with_Rules_Inf> syms = maps.getSymMap(GrammarQueries.SymbolType.ALL);
        for(Symbol_with_Rules_Inf sym : syms.values()) {
            Set<Integer> symsInA = area_Syms.get(area);
            final boolean symInArea;
            if(symsInA == null)
                symInArea = false;
            else
                symInArea = symsInA.contains(sym.getKey());

            // СВязи в данную площадь this = anotherS
            double kIn = 0;
            Set<Integer> rulesIn = CollectionUtils.intersect(sym.getRightRules(), area_Rules_LEFT.get(area));
            for(Integer rule : rulesIn){
                kIn += maps.getRules().get(rule).getProb();
            }

            // Связи из данной площадь anotherS = this
            double kOut = 0;
            Set<Integer> rulesOut = CollectionUtils.intersect(sym.getLeftRules(), area_Rules_RIGHT.get(area));
            for(Integer rule : rulesOut){
                kOut += maps.getRules().get(rule).getProb();
            }

            double kCom = 0;
            // For each pair listed under this symbol, takes the other member and adds the pair
            // weight when that member belongs to the area.
            Set<IntersectPair> pairsSet = pairs.get(sym.getKey());
            if(pairsSet != null) {
                for(IntersectPair pr : pairsSet) {
                    int oppositeSym = -1;
                    if(pr.getS1() == sym.getKey() && pr.getS2() != sym.getKey())
                        oppositeSym = pr.getS2();
                    else if(pr.getS2() == sym.getKey() && pr.getS1() != sym.getKey())
                        oppositeSym = pr.getS1();

                    if(oppositeSym != -1){
                        Set<Integer> sAreas = sym_Areas.get(oppositeSym);
                        if(sAreas != null && sAreas.contains(area))
                            kCom += pr.getProb();
                    }
                }
            }

            // The last flag is true when the symbol has any area mapping, whichever area is asked
            // for.
            contextMap.put(sym.getKey(),new SymbolContext(sym.getKey(), kIn, kOut, kCom, symInArea, sym_Areas.containsKey(sym.getKey())));
        }

        return contextMap;
    }
}
