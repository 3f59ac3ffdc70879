/*
 * Builds the report for one modeling query: the cognema's description, the session options and,
 * for a processed query, a list of reached units ranked by probability and by usage. The unit
 * equal to the cognema's first sign unit gives the report its own two ranks. The counts of
 * distinct values give the rank scales. Reports can also be read back from XML.
 */
package report;

import ComplexModel.PUnit;

import prirotra.Cognema_Tokenized;
import prirotra.PrirotraViews;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import modeling.ReachedUnit;
import modeling.SessionOptions;

import org.jetbrains.annotations.NotNull;

import jalmeTec.GrammarQueries;

import utils.CollectionUtils;
import utils.FileFuncs;
import utils.MyFuncs;

import syletia.ModelingQuery;

public class Report extends ReportCore{

    private List<RUnit> units;

    private Report() {
    }

    /**
     * Copies every field from core, so the ranking summary and the unit list end up in one object.
     */
    private Report(List<RUnit> units, ReportCore core) {
        super(core.getCognInfo(), core.getOptions(), core.getProbRank(), core.getUsageRank(), core.getProbRanksCount(), core.getUsageRanksCount());
        this.units = units;
    }

    public static Report create(SessionOptions opts, ModelingQuery query, PrirotraViews cognViews, boolean processed, Collection<ReachedUnit> reached) {
        Cognema_Tokenized cogn = query.getCognema();
        CognemaInfo cognInfo = new CognemaInfo(cogn, PUnit.concateNames(cogn.getSignUnits(GrammarQueries.LemType.LEM), " "), PUnit.concateNames(cogn.getSenseUnits(GrammarQueries.LemType.LEM), " "), cognViews.getMethod(cogn.getMethod()));
        int unitsInFilter = query.getFilter().unitsCount();
        // A count of -1 is replaced by a fixed label; any other count is shown as its number.
        String filterLimits = unitsInFilter==-1 ? "Вся грамматика": String.valueOf(unitsInFilter);
        Options options = new Options(opts.getMode(), opts.getRange(), opts.getMax(), opts.getMin(), query.getFilter().toString(), filterLimits);
        List<RUnit> vals = Lists.newArrayList();
        RUnit sign = null;
        Set<Double> probValues = Sets.newHashSet();
        Set<Double> usageValues = Sets.newHashSet();
        int probRanksCount, usageRanksCount;
        int probRank, usageRank;
        if (processed) {
            //--------Создаём все списки значений
            for(ReachedUnit unit: reached){
                // Sets keep only distinct values, so equal probabilities share one rank: the
                // probabilities 0.5, 0.3 and 0.5 give two ranks.
                probValues.add(unit.getProb());
                usageValues.add(unit.getUsage());
                PUnit pUnit = new PUnit(unit.getLemType(), unit.getSym(),unit.getName(), unit.isSW());
                RUnit rUnit = new RUnit(pUnit, unit.getProb(), unit.getUsage(),unit.getAbsUsage(),unit.getSrcSize(), false);
                vals.add(rUnit);
                // Only the reached unit equal to the first sign unit becomes sign. If none
                // matches, sign stays null and the report's ranks stay -1.
                if (cogn.getSignUnits(GrammarQueries.LemType.LEM).get(0).equals(unit)) {
                    sign = rUnit;
                    rUnit.setSuit(true);
                }
            }

            //------Создаём списки рэйнков
            List<Double> probRanks = Lists.newArrayList(probValues);
            Comparator<Double> invComp = new CollectionUtils.ComparatorDesc<>();
            Collections.sort(probRanks, invComp);   //Чтобы максимальное первым было
            // The counts are of distinct values, not of units.
            probRanksCount = probRanks.size();
            List<Double> usageRanks = Lists.newArrayList(usageValues);
            Collections.sort(usageRanks,invComp);
            usageRanksCount = usageRanks.size();

            //------их присваинваем ренкам
            probRank=-1;
            usageRank=-1;
            for(RUnit unit: vals){
                int pR = CollectionUtils.getRank(unit.getProb(), probRanks);
                int uR = CollectionUtils.getRank(unit.getUsage(), usageRanks);
                unit.setProbRank(pR);
                unit.setUsageRank(uR);
                if (unit==sign) {  //Потому что объект единичен
                    probRank=pR;
                    usageRank=uR;
                }

                // Rounding comes after ranking so that the ranks rest on the full-precision
                // values.
                unit.setProb(MyFuncs.round(unit.getProb(), 4));
            }
        } else  {   //Для необработанных запросов ранги -1, количества рангов 0
            // An unprocessed query gets an empty unit list even when reached has entries.
            vals = Lists.newArrayList();
            probRank=-1;
            usageRank=-1;
            probRanksCount=0;
            usageRanksCount=0;
        }
        // The ranks passed here are those of the sign unit, not of the whole list.
        ReportCore core = new ReportCore(cognInfo, options, probRank, usageRank, probRanksCount, usageRanksCount);
        return new Report(vals, core);
    }

    @NotNull
    public static Report readFromFile(File file) throws IOException {
        // The cast fails if the file holds another type.
        return (Report) FileFuncs.deserializeFromXML(file);
    }

    @Override
    public List<RUnit> getUnits() {
        return units;
    }

}
