/*
 * Fills a Swing table with one row per session: a selection checkbox, the session time, the number
 * of query reports, the percentage that already have stats, whether group.xml exists, and the
 * container itself. draw rebuilds the rows from the given sessions and keeps earlier selections by
 * matching absolute folder paths. getSelected then reads the checked rows back as the same kind of
 * path strings.
 */
package report;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.joda.time.DateTime;

import dordeTra.AbstractTableFiller;
import dordeTra.TableColumnData;
import dordeTra.TableFiller;

import utils.FileFuncs;
import utils.MyFuncs;

public class SessionsFiller extends AbstractTableFiller {
  Set<String> selectedDirs = Sets.newHashSet();
  
  public SessionsFiller(JTable table)
  {
    super(table);
  }
  
  @Override
  protected void initTableFiller() {
   // One sample value per column gives each column its type; the sixth, the container, has a type
   // but no column description.
   List<Object> arrTypes = Lists.newArrayList();
   arrTypes.add(Boolean.valueOf(true));
   arrTypes.add(new DateTime(1,1,1,1,1,1,1));
   arrTypes.add(new Integer(0));
   arrTypes.add(new Double(0.5));
   arrTypes.add(Boolean.valueOf(false));
   arrTypes.add(SessionContainer.blank());
   
    List<TableColumnData> arrCols = Lists.newArrayList();
    arrCols.add(new TableColumnData("Выбрать", 60, 60, 0, false, true));
    arrCols.add(new TableColumnData("Дата",250, 350, 1, true));
    arrCols.add(new TableColumnData("Число запросов", 100, 100, 2, false));
    arrCols.add(new TableColumnData("Стат. отчеты, %", 100, 100, 3, false));
    arrCols.add(new TableColumnData("Отчет готов", 100, 100, 4, false));
    filler = new TableFiller(arrCols,
                              arrTypes, table, false);
  }
  
  public void draw(final Collection<SessionContainer> sessions, final Collection<String> selectedPaths) 
  {
   data = Lists.newArrayList();
   
   final Set<String> sel;
   // A null selection collection is treated as nothing selected.
   if (selectedPaths == null)
     sel = Sets.newHashSet();
   else
     sel = Sets.newHashSet(selectedPaths);
      
   for(final SessionContainer cont : sessions)
   {
     final String sessionPath = cont.getSessionFolder().getAbsolutePath();
     Object[] vct = new Object[6];
     // Matching by absolute path string lets paths returned by getSelected restore the checkboxes
     // on the next draw.
     vct[0] = sel.contains(sessionPath);
     vct[1] = cont.getTime();
     Integer count = cont.reportFiles().size();
     vct[2] = count;    
     // With no reports the percent cell stays null instead of dividing by zero. For 4 reports with
     // 3 ready stats it is 75.0.
     if (count > 0)
     {
       final Object percent = MyFuncs.round(
        100.0 * cont.statsReadyCount() / count, 2);
       vct[3] = percent;
     }
     vct[4] = FileFuncs.exists(sessionPath + "/" + "group.xml");
     vct[5] = cont;
     data.add(vct);
   }
   
   final List<RowSorter.SortKey> sortKeys = Lists.newArrayList();
   // Checked rows come first, then newer sessions before older ones.
   sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
   sortKeys.add(new RowSorter.SortKey(1, SortOrder.DESCENDING));
   filler.setSortKeys(sortKeys);
   
   filler.fillTable(data);
  }
  
  /**
   * Возвращает пути директорий, в которых физически находятся выбранные сессии.
   */
  Set<String> getSelected()
  {
    Set<String> selected = Sets.newHashSet();
    
    int rows = table.getModel().getRowCount();
    for (int i = 0; i < rows; i++) 
    {
      // Column 0 holds the Boolean checkbox and column 5 the container whose folder path is
      // collected.
      Boolean on = (Boolean)table.getModel().getValueAt(i, 0);
      if (on)
        selected.add(((SessionContainer)table.getModel().getValueAt(i, 5)).getSessionFolder().getAbsolutePath());
    }
    
    return selected;
  }
}
