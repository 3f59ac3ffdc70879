/*
 * Wraps an existing Report with document counts read from an optional cache slice: one count for
 * the sense tokens alone and one per unit for the sense plus that unit's name. Each unit is
 * rebuilt as RUnitDocsStats carrying its count. If every lookup found a value, the distinct counts
 * are sorted descending and each unit is ranked by its count, with the suited unit's rank kept as
 * the report's docsRank. Any missing slice or missing count clears statsProvided, and
 * setStatsProvidedByAll then aligns that flag across a batch of reports.
 */
package report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import ir.Cache;
import ir.CacheEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import utils.CollectionUtils;
import utils.MyFuncs;

/**
 * Расширенный отчет.
 * Дополнительно содержит статистику документов по юнитам.
 */
public class ReportWithStats extends ReportCore
{
  private List<RUnitDocsStats> units;
  private Integer docsCount;

  /**
   * Both stay null unless every count was found, because they are only set inside the
   * statsProvided branch.
   */
  private Integer docsRank;
  private Integer docsRanksCount;
  private boolean statsProvided;
  
  protected ReportWithStats() { }
  
  public ReportWithStats(Report report, @Nullable Cache.Slice slice) throws SQLException
  {
    super(report.getCognInfo(), report.getOptions(), report.getProbRank(), report.getUsageRank(),
            report.getProbRanksCount(), report.getUsageRanksCount()); 
    // Starts true so that registerDocsCount can only clear it; one failed lookup anywhere marks
    // the whole report as lacking stats.
    statsProvided = true;

    List<String> sense = MyFuncs.separateTokens(getCognInfo().getSenseUnits(), false);

    // Count for the sense alone; null when the slice is missing or has no entry for it.
    docsCount = registerDocsCount(new CacheEntity.ID(sense), slice);

    units = Lists.newArrayList();
    Map<RUnit, Integer> docsByUnits = Maps.newHashMap();
    
    for (RUnit unit : report.getUnits())
    {
      List<String> sign = CollectionUtils.concate(unit.getUnit().getName());
      Integer docs = registerDocsCount(new CacheEntity.ID(sense, sign), slice);
      // Null or negative counts are left out of the map, so such units end up with no docs count.
      // A null count also clears statsProvided, but a negative one does not.
      if (docs != null && docs >= 0)
        docsByUnits.put(unit, docs);
    }

    // Создать RUnitDocsStats для юнитов и добавить к ним число документов.
    RUnitDocsStats sign = null;
    for (RUnit unit : report.getUnits())
    {
      // Копируем из старого отчета без расчета доп. значений.
      RUnitDocsStats extUnit = new RUnitDocsStats(unit.getUnit(), unit.getProb(), unit.getUsage(), 
            unit.getAbsUsage(), unit.getSrcSize(), unit.getProbRank(), unit.getUsageRank(), unit.getSuit());
      // If several units are marked suit, the last one in report order becomes sign.
      if (unit.getSuit())
        sign = extUnit;
      
      Integer docs = docsByUnits.get(unit);
      if (docs != null)
        extUnit.setDocsCount(docs);
      units.add(extUnit);
    }
    
    if (statsProvided)
    {
      // The HashSet collapses duplicate counts, so equal counts share a rank. For counts 50, 20,
      // 50 the sorted list is [50, 20] and docsRanksCount is 2.
      List<Integer> docsRanks = Lists.newArrayList(new HashSet<Integer>(docsByUnits.values()));
      Comparator<Integer> invComp = new CollectionUtils.ComparatorDesc<Integer>();
      Collections.sort(docsRanks, invComp);
      docsRanksCount = docsRanks.size();
      for(RUnitDocsStats unit : units)
      {
        Integer docs = unit.getDocsCount();
        if (docs == null || docs < 0)
          continue;
        
        Integer rank = CollectionUtils.getRank(docs, docsRanks);
        unit.setDocsRank(rank);
        
        // Identity comparison picks out the suited unit's wrapper, so its rank is copied to the
        // report level.
        if (unit == sign)
          docsRank = rank;
      }
    }
  }
  
  /** Извлечение из среза статистики. */
  private Integer registerDocsCount(@NotNull CacheEntity.ID id, @Nullable Cache.Slice slice)
  {
    // Returns null, and clears statsProvided, both when no slice is given and when the slice has
    // no entry for the id.
    Integer count = null;
    if (slice != null)
    {
      count = slice.get(id);
      if (count == null)
        statsProvided = false;
    }
    else
      statsProvided = false;
    return count;
  }
  
  @Override
  public List<RUnit> getUnits()
  {
    // Builds a new list typed as the base RUnit, so adding to or removing from it leaves the
    // internal units list unchanged; the elements themselves are shared.
    List<RUnit> list = new ArrayList<>();
    for (RUnitDocsStats unit : units)
      list.add(unit);
    return list;
  }
  
  public List<RUnitDocsStats> getUnitsWithStats()
  {
    // Returns the internal list itself, so changes to it change this report.
    return units;
  }
  
  public boolean isStatsProvided()
  {
    return statsProvided;
  }

  public void setStatsProvided(boolean statsProvided)
  {
    this.statsProvided = statsProvided;
  }

  /**
   * The counts of the search engine are used only when every report has them, so all samples
   * share one layout.
   */
  public static void setStatsProvidedByAll(@NotNull List<ReportWithStats> reports)
  {
    // Logical AND over all reports; an empty list leaves nothing to update.
    boolean statsProvided = true;
    for (ReportWithStats report : reports)
      statsProvided &= report.isStatsProvided();
    for (ReportWithStats report : reports)
      report.setStatsProvided(statsProvided);
  }

  public Integer getDocsCount()
  {
    return docsCount;
  }
}
