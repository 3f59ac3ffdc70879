/*
 * Represents one session folder on disk together with a timestamp parsed from its name. The
 * factory methods create or open the folder through initForPath, and then updateXSLT copies the
 * stylesheets from a work folder obtained from the Spring context. The container lists the XML
 * reports in the folder by name pattern and pairs query reports with their stats reports to count
 * how many are ready. It also saves and reads the slice, the data description and the regression
 * model as fixed-name files in the same folder.
 */
package report;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import decision.RegressModel;

import environment.FoldersProvider;

import ir.Cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import modeling.SessionOptions;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import utils.DateTime;
import utils.FileFuncs;
import utils.MyFuncs;

/**
 * Небольшой класс для организации представления хранилища одной сессии.
 * Используем его для оперирования файлами XML-отчетов.
 *
 */
public class SessionContainer
{

  private static final Logger LOG = LoggerFactory.getLogger(SessionContainer.class);

  /**
   * Null only for a container made by blank(), where getTime is null too.
   */
  private final File sessionFolder;
  private final Timestamp time;
  
  private static final String MODEL_FILENAME = "model.csv";
  /**
   * Matches folder names like session_yyyy-mm-dd_hh.mm.ss with years 19xx or 20xx; fromFolder uses
   * it to decide which subfolders are sessions.
   */
  public static final String sessionDirPattern =
          "session_(19|20)[0-9][0-9]-[0-1][0-9]-[0-3][0-9]_[0-2][0-9].[0-5][0-9].[0-5][0-9]";
          
  @Override
  public String toString()
  {
    // A blank container has no folder, so a placeholder text is returned instead of a path.
    if (sessionFolder == null)
      return "Empty session";
    
    try
    {
      // The canonical path can throw IOException, which is logged and reported as "Wrong session".
      return sessionFolder.getCanonicalPath();
    }
    catch (IOException ex)
    {
      LOG.error(ex.toString());
      return "Wrong session";
    }
  }

  public static SessionContainer blank()
  {
    // Has neither folder nor time; SessionsFiller uses it only as a type sample for a table
    // column.
    return new SessionContainer(null, null);
  }

  public static String sessionDir(Timestamp time)
  {
    return "session_" + DateTime.format(time.getTime());
  }
  
  public static SessionContainer createForNow(@NotNull File parentFolder) throws IOException
  {
    final Timestamp time = new Timestamp(System.currentTimeMillis());
    final File sessionPath = new File(parentFolder, sessionDir(time));
    SessionContainer cont = initForPath(sessionPath);
    cont.updateXSLT();
    return cont;
  }
  
  public static SessionContainer recreateNamed(@NotNull File sessionPath, boolean rewriteOld) throws IOException
  {
    // With rewriteOld the whole existing folder is deleted with its contents before it is reopened
    // empty.
    if (rewriteOld && sessionPath.exists())
      FileUtils.deleteDirectory(sessionPath);
    
    SessionContainer cont = initForPath(sessionPath);
    cont.updateXSLT();
    return cont;
  }
  
  /** Возвращает список контейнеров для сессий, найденных в заданной папке. */
  public static List<SessionContainer> fromFolder(File tempFolder) throws IOException
  {
    final List<SessionContainer> sessions = Lists.newArrayList();
    final File[] files = FileFuncs.getFiles(tempFolder, "");
    for(File file : files)
    {
      // Only entries whose names match the session pattern are opened. Entries that initForPath
      // cannot open as directories come back null and are skipped.
      if (MyFuncs.agreeWithPattern(file.getName(), sessionDirPattern))
      {
        SessionContainer s = initForPath(file);
        if (s != null)
        {
          s.updateXSLT();
          sessions.add(s);
        }
      }
    }  
    return sessions;
  }
  
  public void updateXSLT() throws IOException
  {
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("resources/SpringModules.xml");

    // The work folder is read through getXSLTFolder, which builds its own Spring context.
    File xsltFolder = getXSLTFolder();
    FileFuncs.copy("group.xslt", xsltFolder, sessionFolder);
    FileFuncs.copy("query.xslt", xsltFolder, sessionFolder);
    FileFuncs.copy("stats.xslt", xsltFolder, sessionFolder);
    // Entries whose names start with eval_20 are each given their own copy of eval.xslt as the
    // copy target.
    final File[] evals = sessionFolder.listFiles(new FilenameFilter() 
    {
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith("eval_20");
      }
    });
    
    for(File eval : evals)
      FileFuncs.copy("eval.xslt", xsltFolder, eval);
    ctx.close();
  }

  public static File getXSLTFolder()
  {
    // The work folder comes from the "workFolderSettings" bean, and a new Spring context is built
    // on each call and closed once the folder is read.
    try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("resources/SpringModules.xml"))
    {
      return (((FoldersProvider)ctx.getBean("workFolderSettings")).getWorkFolder());
    }
  }
  
  public void updateEvalXSLT() throws IOException {
    final File[] evals = sessionFolder.listFiles(new FilenameFilter() 
    {
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith("eval_20");
      }
    });
    
    // getXSLTFolder is called once per eval entry, and each call builds and closes a new Spring
    // context.
    for(File eval : evals)
      FileFuncs.copy("eval.xslt", getXSLTFolder(), eval);
  }
  
  private SessionContainer(File sessionFolder, Timestamp time)
  {
    this.sessionFolder = sessionFolder;
    this.time = time;
  }

  public static SessionContainer initForPath(@NotNull File path) throws IOException
  {
    // Returns null when the directory cannot be obtained or the path is not a directory.
    final File dir = FileFuncs.createOrOpenDirectory(path);
    if (dir != null && dir.isDirectory())
    {
      Timestamp time = parseSessionDir(dir.getName());
      if (time == null)    
      {
        // A folder whose name does not parse is still opened, stamped with the current time
        // instead.
        LOG.warn("Can't parse time from session-dir {}", dir.getName());
        time = new Timestamp(System.currentTimeMillis());
      }
      return new SessionContainer(dir, time);
    }
    else
      return null;
  }

  /**
   * Преобразует строку в дату.
   * @param dir - директория, название которой имеет вид session_yyyy-mm-dd_hh.mm.ss
   * @return java.sql.Timestamp
   * @throws IllegalArgumentException 
   */
  @Nullable
  public static Timestamp parseSessionDir(String dir) throws IllegalArgumentException
  {
    // Splits on underscore, dash, dot and space. For example "session_2015-03-07_12.30.05" gives
    // [session, 2015, 03, 07, 12, 30, 05], seven tokens, and Integer.valueOf("03") yields 3.
    List<String> list = MyFuncs.separateTokens(dir, "_-. ", false);
    if (list.size() != 7 || !list.get(0).equals("session"))   
      return null;
    // Number-format and any other exceptions from parsing or building the timestamp are logged and
    // turned into null, so callers only see null for a bad name.
    try
    {
    final Integer year = Integer.valueOf(list.get(1));
    final Integer month= Integer.valueOf(list.get(2));   
    final Integer day = Integer.valueOf(list.get(3));    
    final Integer hour = Integer.valueOf(list.get(4));
    final Integer min = Integer.valueOf(list.get(5));
    final Integer sec = Integer.valueOf(list.get(6));
    // Null when DateTime.correctDate rejects the combination of values.
    if (!DateTime.correctDate(year, month, day, hour, min, sec))    
      return null;
    return DateTime.newTimestamp(year, month, day, hour, min, sec);
    }
    catch (Exception ex)
    {
      LOG.error("Wrong session directory: {}, Ex: {}", dir, ex.toString());
      return null;
    }
  }
  
  public List<String> getXMLFileNames()
  {
    // Names that fit none of the known forms only raise a warning and are still returned.
    List<String> files = FileFuncs.getFileNames(sessionFolder, "xml");
    for(String name : files)
      if (!(MyFuncs.agreeWithPattern(name, "query_[1-9]?[0-9]*_\\[[^\\[\\]]+\\]_\\[[^\\[\\]]+\\].xml") ||
          MyFuncs.agreeWithPattern(name, "stats_[1-9]?[0-9]*_\\[[^\\[\\]]+\\]_\\[[^\\[\\]]+\\].xml") ||
            name.equals("group.xml") ||
            name.equals("slice.xml")))
        LOG.warn("unknown file [{}] in session folder [{}]", name, sessionFolder);
    return files;
  }
  
  public Set<File> reportFiles()
  {
    Set<File> queries = Sets.newHashSet();
    for(String file : getXMLFileNames())
      if (MyFuncs.agreeWithPattern(file, "query_[1-9]?[0-9]*_\\[[^\\[\\]]+\\]_\\[[^\\[\\]]+\\].xml"))
             queries.add(new File(sessionFolder, file));
    return queries;
  }
  
  /** Список файлов для отчетов этапа обучения. */
  public Set<File> statsFiles() throws IOException
  {
    Set<File> stats = Sets.newHashSet();
    for(String file : getXMLFileNames())      
      if (MyFuncs.agreeWithPattern(file, "stats_[1-9]?[0-9]*_\\[[^\\[\\]]+\\]_\\[[^\\[\\]]+\\].xml"))
        stats.add(new File(sessionFolder.getCanonicalPath() + "/" + file));
    
    return stats;
  }
  
  public Integer statsReadyCount()
  {
    final Set<String> statsNames;
    try
    {
      // IOException is rethrown unchecked, so callers such as the table filler need no
      // checked-exception handling.
      statsNames = getNames(statsFiles());
    }
    catch (IOException ex)
    {
      LOG.error(ex.toString());
      throw new RuntimeException(ex);
    }
    
    Integer withStats = 0;

    for (final String q : getNames(reportFiles()))
      if (statsNames.contains(XMLReportManager.statsFilename(q)))
        ++withStats;
    
    return withStats;
  }

  private Set<String> getNames(Set<File> files)
  {
    Set<String> names = new HashSet<>();
    // Comparing bare names makes the relative paths from reportFiles and the canonical ones from
    // statsFiles comparable.
    for (File f : files)
      names.add(f.getName());
    return names;
  }
  
  /** Директория отчета. */
  public File getSessionFolder()
  {
    return sessionFolder;
  }

  public Timestamp getTime()
  {
    return time;
  }

  /**
   * Файл с отчетом по группе.
   */
  public File groupReportFile()
  {
    return new File(getSessionFolder(), "group.xml");
  }
  
  /**
   * Сохраняет описание данных набора данных, с которыми работает сессия.
   */
  public void saveDescription(String prirotraFilterDescription, Integer countOfPrirotra,SessionOptions options) throws IOException
  {
    // Writes the filter description, a line with the query count and the options text, in UTF-8.
    FileFuncs.createFile(new File(sessionFolder, "data_description.txt"), 
            prirotraFilterDescription + "\n Count of queries: " + countOfPrirotra + "\n" + options.toString(),
            FileFuncs.EncType.UTF8);
  }
  
  /*** Выборка с частотами документов. */
  public void saveSlice(@NotNull Cache.Slice slice) throws IOException
  {
    // The old slice file is removed first; File.delete just returns false if there was none.
    deleteSlice();
    FileFuncs.serializeToXML(slice, sliceFile(), "", FileFuncs.EncType.UTF8);
  }
  
  @Nullable
  public Cache.Slice readSlice() throws IOException
  {
    try
    {
      // An IOException is logged and gives null, but a file holding another type fails the cast
      // with an unchecked exception.
      return (Cache.Slice) FileFuncs.deserializeFromXML(sliceFile());
    }
    catch (IOException e)
    {
      LOG.warn(e.toString());
      return null;
    }
  }

  public void deleteSlice() throws IOException
  {
    sliceFile().delete();
  }

  @NotNull
  private File sliceFile()
  {
    return new File(sessionFolder, "slice.xml");
  }

  public void saveRegressModel(@NotNull RegressModel model) throws IOException
  {
    File path = new File(sessionFolder, MODEL_FILENAME);
    // An existing model file is removed before saving, so model.save always starts from no file.
    if (path.exists())
      path.delete();
    
    model.save(path);
  }
  
  @Nullable
  public RegressModel readRegressModel() throws FileNotFoundException, IOException, Exception
  {
    File path = new File(sessionFolder, MODEL_FILENAME);
    // Null means no model has been saved for this session yet.
    if (!path.exists())
      return null;
    
    return RegressModel.restore(path);
  }
}
