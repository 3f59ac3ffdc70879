/*
 * Runs one background data job chosen by ProcessType: loading affix, dictionary, figure, net,
 * synonym and stop-word files, or reworking tables already in the database. The Builder collects
 * the job type, files, cutNet, gMaps and lemType, and build opens the working ContentDBFunc
 * connection that the thread then owns. run dispatches to exactly one job method and closes that
 * connection in its finally block, so a thread serves a single job. The job methods write tables
 * through cdb and report through the inherited current, total, status and msg members, watching
 * the stop flag as they go. The PREPARE_OMON and NET_NORMALIZATION jobs start a worker thread and
 * poll it every 100 ms until it ends, while the static checkDivideInfo compares a script's links
 * for one word form with those stored in lem_net.
 */
package importPackage;

import NLP.StopWords;
import NLP.Tokenizer;

import prirotra.Cognema;
import prirotra.Cognema_Interface;
import prirotra.Cognema_Tokenized;
import prirotra.PrirotraFactory;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;
import dbPackage.InputDataFunc;
import dbPackage.NetQueries;

import environment.FoldersProvider;

import importPackage.computeAreas.ContextMaps;
import importPackage.computeAreas.SymbolContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GMaps;
import jalmeTec.GrammarQueries;
import jalmeTec.RuleCommons;
import jalmeTec.RuleInSyms;
import jalmeTec.Symbol;
import jalmeTec.Symbol_Interface;
import jalmeTec.synsetPackage.SynsetQueries;

import ralraDex.Connection_Interface;
import ralraDex.Lem_Node_wLemma;
import ralraDex.Node;
import ralraDex.WF;

import utils.BaseThread;
import utils.CSVWriter;
import utils.CdbThread;
import utils.FileFuncs;
import utils.MyFuncs;

/**
 * Works through the inherited cdb, status, stop, current, total, statusMsg and msg members, which
 * the job methods update in place instead of returning an outcome to run.
 */
public class ImportThread extends CdbThread {

    private static final Logger	logger	= LoggerFactory.getLogger(ImportThread.class);

   private final FoldersProvider foldersProvider;

   public static final String PG_SYM = "pcsg_sym";
   public static final String PG_LSYM = "pcsg_lsym";

   /**
    * Grammar kind read only by the COMPLEX_DISTRIBUTE_AREAS branch; run treats ALL as a RAW pass
    * followed by a LEM pass.
    */
   private GrammarQueries.LemType lemType;

   public JFrame parent;



	/**
	 * Progress text built from current and total; after checkTotalCount fails to read its file,
	 * total is -1 and the text shows -1.
	 */
	@Override
	public void composeIterationStatus() {
		statusMsg = "Обработано: "+String.valueOf(current)+" из "+String.valueOf(total);
	}

	/**
	 * Empty override: text passed to setMsg is dropped, so callers that report through it leave
	 * msg and statusMsg unchanged.
	 */
	@Override
	public void setMsg(String msg) {
	}

    /**
     * Each value selects exactly one branch of run(). PCSG_FILL, TOKENIZE_PRIROTRA and
     * COMPLEX_DISTRIBUTE_AREAS need gMaps set through the Builder.
     */
    public enum ProcessType {AFFIX, BASIC, FIGURE, NET, SR, PREPARE_OMON, OMON_SCRIPT, NET_NORMALIZATION,
       /**
        * Files expected per type, as read below: AFFIX, BASIC, NET, SR, SYN and STOP_WORDS use
        * files.get(0) as an input file, OMON_SCRIPT uses it as a folder of scripts, FIGURE needs
        * exactly five files, and the remaining types read no files.
        */
       PCSG_FILL, SYN, STOP_WORDS, TOKENIZE_RULES, TOKENIZE_PRIROTRA, COMPLEX_DISTRIBUTE_AREAS}

    /**
     * Separator written as the first message of each run, so the messages of one job are set apart
     * from earlier ones.
     */
    private final String LINE = "===============================================";
    private ProcessType type;
    /**
     * Taken from the Builder as given; it stays null if files was never called, and any job that
     * reads files.get(0) then throws a NullPointerException that run records as ERROR.
     */
    private List<File> files;
    /**
     * When true, importFullNet drops frequency-1 lines while reading and importAnyNet writes only
     * links whose frequency is above 1.
     */
    private boolean cutNet		= false;
    /**
     * Null unless the Builder set it; the branches that use it fail with a NullPointerException
     * without it.
     */
    private GMaps gMaps = null;

    /**
     * Synchronized read of the job type, which the private constructor fixes and nothing here
     * changes later.
     */
    public synchronized ProcessType getType() {
		return type;
	}

	/**
	 * Collects the job settings; every setter returns the builder so calls chain, and nothing
	 * touches the database until build.
	 */
	public static class Builder {

		private final ProcessType type;
		private ContentDBFunc cdb;
		private List<File> files;
		private boolean cutNet		= false;
		private GMaps gMaps = null;
		private GrammarQueries.LemType lemType;
		private FoldersProvider foldProvider;

		public Builder(ProcessType type) {
			this.type = type;
		}

		/**
		 * Replaces any earlier list with a new one-element list holding file.
		 */
		public Builder files(File file) {
			List<File> list = new ArrayList<File>();
			list.add(file);
			this.files = list;
			return this;
		}

		/**
		 * Copies the caller's list, so changes made to it after this call do not reach the thread.
		 */
		public Builder files(List<File> files) {
			this.files = new ArrayList<File>(files);
			return this;
		}

		public Builder lemType(GrammarQueries.LemType lemType) {
			this.lemType = lemType;
			return this;
		}

		public Builder cutNet(boolean cutNet) {
			this.cutNet = cutNet;
			return this;
		}

		public Builder gMaps(GMaps gMaps) {
			this.gMaps = gMaps;
			return this;
		}

		/**
		 * Opens the working database connection that the new thread owns; run closes it when the
		 * job ends, and close can close it for a thread that is never started. The folders
		 * provider is read later by prepareLemTables and complex_distrib_areas.
		 */
		public ImportThread build(FoldersProvider tempFoldProvider) throws SQLException {
			this.foldProvider = tempFoldProvider;
			this.cdb = ContentDBFunc.createForWork();
			return new ImportThread(this);
		}

	}

	/**
	 * Private, so instances come only from Builder.build; the connection goes to CdbThread, where
	 * the job methods reach it as cdb.
	 */
	private ImportThread(Builder builder) {
		super(builder.cdb);
		this.type = builder.type;
		this.files = builder.files;
		this.cutNet = builder.cutNet;
		this.gMaps = builder.gMaps;
		this.lemType = builder.lemType;
		this.foldersProvider = builder.foldProvider;
	}

    /**
     * Compares the links a script names for one word form with the lem_net links stored for it.
     * connsSet holds strings "stim->reak"; the database side gathers, as strings of the same form,
     * every lem_net link whose stim or reak is a lem_nodes key named wfName. Returns an empty
     * string when the two sets match, otherwise one line per difference. Example: connsSet
     * {"а->б", "а->в"} against stored links {"а->б", "г->а"} gives "\nВ БД отсутствует связь:
     * а->в\nВ скрипте отсутствует связь: г->а".
     */
    public static String checkDivideInfo(ContentDBFunc cdb, String wfName, Set<String> connsSet) {
        boolean theSame = false;
        String differencesScriptAndDB = "";
        List<Integer> stims = Lists.newArrayList();
        List<Integer> reaks = Lists.newArrayList();
        Set<String> dbSet = new HashSet<>();

        //Экранируем кавычки в имени для SQL-литерала
        String safeName = wfName == null ? null : wfName.replace("'", "''");
        cdb.querySQL("SELECT stim, reak FROM lem_net WHERE stim IN(" +
                "SELECT DISTINCT key AS cnt FROM lem_nodes WHERE name = '" + safeName + "') OR" +
                " reak IN(SELECT DISTINCT key AS cnt FROM lem_nodes WHERE name = '" + safeName + "')");
        // Keys are gathered into two parallel lists first, index i of both forming one link, and
        // names are looked up only after the whole result set has been read.
        while (cdb.next()) {
            int iStim = cdb.getInt("stim");
            int iReak = cdb.getInt("reak");
            stims.add(iStim);
            reaks.add(iReak);
        }
        //Собираем множество связей из БД в виде "стимул->реакция"
        for (int i = 0; i < stims.size(); i++) {
            Lem_Node_wLemma sNode = cdb.lem().getNode(stims.get(i));
            Lem_Node_wLemma rNode = cdb.lem().getNode(reaks.get(i));
            String stim = sNode.getName();
            String reak = rNode.getName();
            String name = stim + "->" + reak;
            // Links that resolve to the same pair of names collapse into one entry of the set.
            dbSet.add(name);
        }

        // Equal sizes plus containsAll means the two sets are equal, and then no difference lines
        // are built.
        if (connsSet.size() == dbSet.size() && connsSet.containsAll(dbSet)) {
            theSame = true;
        }

        if (!theSame) {
            for (String name : connsSet) {
                if (!dbSet.contains(name)) {
                    differencesScriptAndDB += "\nВ БД отсутствует связь: " + name;
                }
            }
            for (String name : dbSet) {
                if (!connsSet.contains(name)) {
                    differencesScriptAndDB += "\nВ скрипте отсутствует связь: " + name;
                }
            }
        }

        return differencesScriptAndDB;
    }


	/**
	 * Trims the text and drops it when nothing is left, so blank text never reaches msg.
	 */
	@Override
	public void addMsg(String message) {
		String s = message.trim();
		if (!s.isEmpty())
			msg.add(s);
	}

	/**
	 * Unlike addMsg, adds the trimmed text even when it is empty.
	 */
	private void catMsg(String message) {
		msg.add(message.trim());
	}

	/**
	 * Adds one status word for DONE, CANCELED or ERROR; any other status, WORK included, adds an
	 * empty message.
	 */
	private void catMsg() {
		if (status==BaseThread.TThreadStatus.DONE)
			catMsg("завершено");
		else
		if (status==BaseThread.TThreadStatus.CANCELED)
			catMsg("прервано");
		else
		if (status==BaseThread.TThreadStatus.ERROR)
			catMsg("ошибка");
		else
			catMsg("");
	}

	/**
	 * Prepares progress for a job: current goes to 0, and total becomes the number of txt files in
	 * the folder for OMON_SCRIPT or the number of lines in the CP1251 file for every other type.
	 * An IOException while counting is logged and leaves total at -1. The count uses its own
	 * reader, so the caller opens the file again to read it.
	 */
	private void checkTotalCount(ProcessType type, File fileOrDir)
	{
		current = 0;
		if (type==ProcessType.OMON_SCRIPT)
		{
			File[] list = FileFuncs.getFiles(fileOrDir, "txt");
			if (list!=null)
				total = list.length;
			else
				total = 0;
		} else
		{
			try {
				BufferedReader br = FileFuncs.createBufferedReader(fileOrDir, FileFuncs.EncType.CP1251);
				total = 0;
				while (br.readLine()!=null)
					total++;
			} catch (IOException ex) {
				logger.error(ex.toString());
				total = -1;
			}
		}
	}

   /**
    * Records one name as a lemma or as a word form of an existing lemma. A name longer than four
    * characters whose slice from length-3 to length-1 equals "чем" is looked up by its slice from
    * 0 to length-3; a positive lemma key puts the name into lemmaWfs under that key, otherwise the
    * name is added as a new lemma. Every other name is added as a new lemma. A non-positive key
    * from addLemma throws IllegalStateException naming it. Example: key 12 for the prefix maps 12
    * to the full name in lemmaWfs.
    */
   void processSingle(String name, HashMultimap<Integer, String> lemmaWfs) {
      if (name.length() > 4) {
          String s = MyFuncs.SubString(name, name.length() - 3, name.length() - 1);
          //строится список лемм применительно только к чем-и-берутся слова на чем
          if (s.compareTo("чем") == 0) {
              String base = MyFuncs.SubString(name, 0, name.length() - 3);
              Integer lemmaKey = cdb.lem().getLemmaRaw(base);
              if (lemmaKey > 0) {
                  //Запишем найденную лемму и создаим фиктивную словоформу.
                  if (lemmaKey > 0) {
                      lemmaWfs.put(lemmaKey, name);
                  } else {
                      throw new IllegalStateException("Ошибка при сохранении леммы " + name);
                  }
              } else {
                  //Если не нашли лемму, что пытаемся её создать.
                  lemmaKey = cdb.addLemma(name, "");
                  if (lemmaKey <= 0) {
                      throw new IllegalStateException("Ошибка при сохранении леммы " + name);
                  }
              }
          } else {
              Integer lemmaKey = cdb.addLemma(name, "");
              if (lemmaKey <= 0) {
                  throw new IllegalStateException("Ошибка при сохранении леммы " + name);
              }
          }
      } else {
          Integer lemmaKey = cdb.addLemma(name, "");
          if (lemmaKey <= 0) {
              throw new IllegalStateException("Ошибка при сохранении леммы " + name);
          }
      }
   }


    /**
     * Loads affix rules from files.get(0) into a freshly created affix table, one row per rule
     * line. A line starting with "#" is skipped unless its second character is "y" or "e" and its
     * third is blank; then the text from index 2 is handled as a normal line. A line beginning
     * "flag *" sets the current flag to the character right after it, and rule lines before any
     * flag are ignored. Example: under flag S, "[^e] Y > -Y,IES # note" gives not_prev "e",
     * old_piece "Y", cut_piece "Y", add_piece "IES".
     */
    private void importAffix() {
        String flag = "";
        String prev, not_prev, old_piece, cut_piece, add_piece;
        addMsg("Ввод аффиксов начат.");
        checkTotalCount(type, files.get(0));
        try {
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "affix");
            // WORK is set only once the table exists; a failure to create it goes to the
            // SQLException branch and ends with ERROR.
            status = BaseThread.TThreadStatus.WORK;
            BufferedReader br = FileFuncs.createBufferedReader(files.get(0), FileFuncs.EncType.CP1251);
            String thisLine, sTemp;
            boolean b1, b2, b3;
            int go;
            while ( (((thisLine  = br.readLine()) != null)) && !stop)
            {
                composeIterationStatus();
                go = 0;
                if (thisLine.compareTo("")!=0)
                    if (thisLine.substring(0,1).compareTo("#")==0)
                    {
                        b1 = MyFuncs.SubString(thisLine, 1, 1).compareTo("y")==0;
                        b2 = MyFuncs.SubString(thisLine, 1, 1).compareTo("e")==0;
                        sTemp = MyFuncs.SubString(thisLine, 2, 2);
                        sTemp = sTemp.trim();
                        b3 = sTemp.compareTo("")==0;
                        if ((b1 || b2)&&b3)
                        {
                            thisLine = thisLine.substring(2);
                            go = 1;
                        }
                    }
                    else
                        go = 1;
                if (go==1)
                    if (MyFuncs.SubString(thisLine, 0, 5).compareTo("flag *")==0)
                    {
                        flag = MyFuncs.SubString(thisLine, thisLine.indexOf("flag *")+6, thisLine.indexOf("flag *")+6).trim();
                    } else
                        if (flag.compareTo("")!=0)
                        {
                            prev = "";
                            not_prev = "";
                            old_piece = "";
                            cut_piece = "";
                            add_piece = "";
                            // Only the text before "#" is a rule, so a trailing comment is cut off
                            // before the split on ">". A rule line without ">" has no arr[1] and
                            // throws, which run records as ERROR.
                            thisLine = MyFuncs.SubString(thisLine, 0, thisLine.indexOf("#")-1).trim();
                            String[] arr = thisLine.split(">");
                            String left = arr[0];
                            String right = arr[1];
                            // An optional bracket group before the old piece holds the preceding
                            // letters: "[^...]" fills not_prev, "[...]" fills prev, and the text
                            // after "]" is kept as the old piece.
                            int openIdx = left.indexOf("[");
                            if (openIdx != -1) {
                                int closeIdx = left.indexOf("]");
                                if (closeIdx > openIdx) {
                                    //Проверим наличие отрицательной подстановки
                                    if (left.charAt(openIdx+1)=='^') {
                                        not_prev = MyFuncs.SubString(left, openIdx+2, closeIdx-1);
                                    } else {
                                        prev = MyFuncs.SubString(left, openIdx+1, closeIdx-1);
                                    }
                                    left = MyFuncs.SubString(left, closeIdx+1);
                                }
                            }
                            left = left.trim();
                            // Spaces inside the old piece are removed by joining the space-split
                            // parts, so "A B" becomes "AB".
                            arr = left.split(" ");
                            for (int i = 0; i < arr.length; i++) {
                                old_piece += arr[i];
                            }
                            // The right side "-cut,add" fills both pieces, "-cut" only the cut
                            // piece, and text without "-" is all add piece.
                            int dashIdx = right.indexOf("-");
                            int commaIdx = right.indexOf(",");
                            if (dashIdx != -1) {
                                if (commaIdx != -1) {
                                    cut_piece = MyFuncs.SubString(right, dashIdx+1, commaIdx-1);
                                    add_piece = MyFuncs.SubString(right, commaIdx+1);
                                } else {
                                    cut_piece = MyFuncs.SubString(right, dashIdx+1);
                                }
                            } else {
                                add_piece = right;
                            }
                            prev = prev.trim();
                            not_prev = not_prev.trim();
                            old_piece = old_piece.trim();
                            cut_piece = cut_piece.trim();
                            add_piece = add_piece.trim();
                            String sql = "INSERT INTO affix (flag, prev, not_prev, old_piece, cut_piece, add_piece) VALUES('"
                                    + DatabaseFunc.codeYo(flag) + "', '"
                                    + DatabaseFunc.codeYo(prev) + "', '"
                                    + DatabaseFunc.codeYo(not_prev) + "', '"
                                    + DatabaseFunc.codeYo(old_piece) + "', '"
                                    + DatabaseFunc.codeYo(cut_piece) + "', '"
                                    + DatabaseFunc.codeYo(add_piece) + "');";
                            cdb.execSQL(sql);
                        }
                // Counts every line read, comment and blank lines too, so current follows the line
                // count that checkTotalCount put into total.
                current ++;
            }
            // thisLine is non-null here only when stop ended the loop before the end of the file.
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
            else
            {
                addMsg("Ввод аффиксов завершен.");
                status = BaseThread.TThreadStatus.DONE;
            }
        } catch (IOException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }
    }

    /**
     * Builds lemmas and word forms from the dictionary file and bulk-loads them into the basics
     * and wordforms tables. Lemma keys are numbered from 1 in order of first appearance and looked
     * up by the coded lemma text. A line "lemma/flags" adds the lemma plus the forms WFCreator
     * generates from the raw lemma and its flags; a line without "/" adds a lemma alone or, in the
     * "чем" case below, a word form of a known lemma. Every lemma is also stored as one of its own
     * word forms.
     */
    private void importBasic() {
        int lemKey, maxLemKey = 0;
        String rawLemma, flags, lemma;
        String thisLine;
        HashMap<String, Integer> lemms = Maps.newHashMap();
        int maxWFKey = 0;
        addMsg("Выполняется генерация словоформ по леммам.");
        checkTotalCount(type, files.get(0));
        try {
            BufferedReader br = FileFuncs.createBufferedReader(files.get(0), FileFuncs.EncType.CP1251);
            // The whole file is read into memory before any processing; a stop during this read
            // ends the loop and keeps only the lines read so far.
            ArrayList<String> lines = Lists.newArrayList();
            while ((((thisLine = br.readLine()) != null)) && !stop)
                lines.add(thisLine);

            HashMultimap<Integer, String> lemmaWfs = HashMultimap.create();
            WFCreator wfCreator = new WFCreator(cdb);
            for (String line : lines) {
                // A stop while building returns at once: nothing is written and status keeps its
                // current value.
                if (stop)
                    return;
                int idx = line.indexOf("/");
                if (idx != -1) {
                    rawLemma = line.substring(0, idx);
                    lemma = DatabaseFunc.code(rawLemma);
                    flags = line.substring(idx + 1);
                    if (lemms.containsKey(lemma)) {
                        lemKey = lemms.get(lemma);
                    } else {
                        maxLemKey++;
                        lemKey = maxLemKey;
                        lemms.put(lemma, lemKey);
                        lemmaWfs.put(lemKey, lemma);
                    }
                    HashSet<String> newWFs = wfCreator.createWFs(rawLemma, flags);
                    // A key just created already has the lemma in lemmaWfs, so this branch also
                    // serves new lemmas; HashMultimap.get returns a live view, so addAll on it
                    // adds to the multimap, and a repeated form is kept once.
                    if (lemmaWfs.containsKey(lemKey)) {
                        Set<String> wfs = lemmaWfs.get(lemKey);
                        wfs.addAll(newWFs);
                    } else {
                        lemmaWfs.putAll(lemKey, newWFs);
                    }
                } else {
                    rawLemma = line;
                    lemma = DatabaseFunc.code(rawLemma);
                    boolean isLemma = true;
                    // A lemma-only line longer than four characters whose slice from length-3 to
                    // length-1 is "чем" becomes a word form when its coded prefix ending at index
                    // length-4 is already a known lemma. It then joins that lemma's forms instead
                    // of getting a new key, which works only if the base lemma appeared on an
                    // earlier line.
                    if (rawLemma.length() > 4) {
                        String s = MyFuncs.SubString(rawLemma, rawLemma.length() - 3, rawLemma.length() - 1);
                        //Если лемма имеет заканчивается на чем и существует лемма с такой основой, то значит это словоформа
                        if (s.compareTo("чем") == 0) {
                            if (lemms.containsKey(DatabaseFunc.code(MyFuncs.SubString(rawLemma, 0, rawLemma.length() - 4)))) {
                                isLemma = false;
                            }
                        }
                    }
                    if (isLemma) {
                        if (lemms.containsKey(lemma)) {
                            lemKey = lemms.get(lemma);
                        } else {
                            maxLemKey++;
                            lemKey = maxLemKey;
                        }
                        lemms.put(lemma, lemKey);
                        lemmaWfs.put(lemKey, lemma);
                    } else {
                        //Если словоформа. Запишем её и привяжем к лемме
                        lemKey = lemms.get(MyFuncs.SubString(lemma, 0, lemma.length() - 4));
                        lemmaWfs.put(lemKey, lemma);
                    }
                }
                current++;
                // The status text is rebuilt once per hundred lines instead of on every line.
                if ((current % 100) == 0)
                    composeIterationStatus();
            }
            // The save phase starts with current back at 0.
            current = 0;
            addMsg("Виртуальный образ словоформ и лемм создан. Сохраняем в БД.");
            StringBuilder sBuilder = new StringBuilder();
            // Rows have the form "key;name", joined by newlines with none after the last one.
            for (Map.Entry<String, Integer> lemmaEntry : lemms.entrySet()) {
                if (sBuilder.length() > 0)
                    sBuilder.append("\n");
                sBuilder.append(lemmaEntry.getValue()).append(";").
                        append(DatabaseFunc.codeYo(lemmaEntry.getKey()));
            }
            cdb.createTable("basics");
            cdb.writeViaFile("basics(key, name)", sBuilder);
            sBuilder = new StringBuilder();
            // Word-form keys are numbered from 1 across all lemmas in the multimap's iteration
            // order, and each row carries its lemma key as base. Example: lemma 1 with forms {дом,
            // дома} gives rows such as "1;1;дом" and "2;1;дома", the order within a lemma
            // following the set.
            for (Integer lemmaKey : lemmaWfs.keySet())
                for (String wf : lemmaWfs.get(lemmaKey)) {
                    if (sBuilder.length() > 0)
                        sBuilder.append("\n");
                    maxWFKey++;
                    sBuilder.append(maxWFKey).append(";")
                        .append(lemmaKey).append(";")
                        .append(DatabaseFunc.codeYo(wf));
                }
            cdb.createTable("wordforms");
            cdb.writeViaFile("wordforms(key, base, name)", sBuilder);
            addMsg("Леммы и словоформы сохранены.");
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
            else
                status = BaseThread.TThreadStatus.DONE;
        } catch (IOException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }
    }

    /**
     * Loads "key;name" lines into a freshly created areas table and returns the same pairs as a
     * map, which importFigures passes on to readFigArea. Names are lowercased first, so "7;Власть"
     * is stored as key 7 with name "власть". Lines without ";" or with an empty key or name are
     * skipped; a key that is not an integer throws NumberFormatException, which run records as
     * ERROR. After a full read the key sequence is synced with sync_sequence, and success leaves
     * status for importFigures to settle.
     */
    private HashMap<Integer, String> importArea(File fileToImport) {
        String thisLine;
        int itemp;
        String skey, name;
        HashMap<Integer, String> areas = Maps.newHashMap();
        checkTotalCount(type, fileToImport);
        try {
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "areas");
            BufferedReader br = FileFuncs.createBufferedReader(fileToImport, FileFuncs.EncType.CP1251);
            while ((((thisLine = br.readLine()) != null)) && !stop)
            {
                composeIterationStatus();
                itemp = thisLine.indexOf(";");
                if (itemp!=-1)
                {
                    skey = thisLine.substring(0, itemp);
                    name = thisLine.substring(itemp+1).toLowerCase();
                    // The product of the lengths is zero exactly when the key or the name is
                    // empty.
                    if (skey.length()*name.length()!=0)
                    {
                        Integer areaKey = Integer.valueOf(skey);
                        cdb.execSQL("INSERT INTO areas VALUES("+areaKey+", '"+DatabaseFunc.code(name)+"');");
                        areas.put(areaKey, name);
                    }
                }
                current++;
            }
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
            else {
                cdb.execSQL("SELECT sync_sequence('areas','key');");
                addMsg("Ввод областей завершен.");
            }
        } catch (IOException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }
        return areas;
    }

    /**
     * Reads "key;name" sign lines into a map without touching the database; lines with an empty
     * key or name are skipped and names keep their case. It does not reset progress, and an
     * IOException sets ERROR without logging. A non-integer key throws NumberFormatException up to
     * run.
     */
    private HashMap<Integer, String> readSigns(File signsFile) {
        String thisLine;
        int itemp;
        String skey, name;
        HashMap<Integer, String> signs = Maps.newHashMap();
        try {
            BufferedReader br = FileFuncs.createBufferedReader(signsFile, FileFuncs.EncType.CP1251);
            while ((((thisLine = br.readLine()) != null)) && !stop) {
                itemp = thisLine.indexOf(";");
                if (itemp != -1) {
                    skey = thisLine.substring(0, itemp);
                    name = thisLine.substring(itemp + 1);
                    if (skey.isEmpty() || name.isEmpty())
                        continue;
                    signs.put(Integer.valueOf(skey), name);
                }
            }
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
            else
                addMsg("Чтение знаков завершено.");
        } catch (IOException ex) {
            status = BaseThread.TThreadStatus.ERROR;
        }
        return signs;
    }

    /**
     * Inserts "key;name" method lines into a freshly created methods table; the key is trimmed
     * before parsing and the name is kept as read. Unlike importArea, a non-integer key is caught
     * here and ends the step with ERROR, which makes importFigures skip the later steps. After a
     * full read the methods key sequence is synced.
     */
    private void importMeth(File methFile)
	{
		String thisLine;
		int itemp;
		String skey, Name;
        checkTotalCount(type, methFile);
		try
		{
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "methods");
			BufferedReader br = FileFuncs.createBufferedReader(methFile, FileFuncs.EncType.CP1251);
            while ((((thisLine  = br.readLine()) != null)) && !stop)
            {
            	composeIterationStatus();
            	itemp = thisLine.indexOf(";");
            	if (itemp!=-1)
            	{
            		skey = thisLine.substring(0, itemp);
            		Name  = thisLine.substring(itemp+1);
            		if (skey.length()*Name.length()!=0)
            			cdb.execSQL("INSERT INTO methods VALUES("+Integer.parseInt(skey.trim())+", '"+DatabaseFunc.code(Name)+"');");
            	}
            	current ++;
            }
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
            else
            {
            	cdb.execSQL("SELECT sync_sequence('methods','key');");
            	addMsg("Ввод способов завершен.");
            }
        } catch (IOException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (NumberFormatException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }

	}

	/**
	 * Builds one Cognema per valid figure line "key;sign;sense;method;function" and saves them all
	 * through saveNotTokenized after the whole file is read. Method keys are checked against
	 * cognFactory.getMethods(), fetched when this method starts, so the methods importMeth wrote
	 * must already be in place. The function must be 1 or 2, and 2 marks the cognema as a receipt.
	 * A figure with no area links gets an empty list. The factory's connection is closed in
	 * finally, on error too.
	 */
	private void importFigMainTable(File figFile,
		HashMultimap<Integer, Integer> figureAreas, HashMap<Integer, String> signs) throws SQLException
	{
        checkTotalCount(type, figFile);
        List<Cognema_Interface> prirotraList = Lists.newArrayList();
        Cognema_Interface simple;
        PrirotraFactory cognFactory = new PrirotraFactory(cdb);
        Collection<Integer> areas;
        Map<Integer, String> methods = cognFactory.getMethods();

		String thisLine;
		Integer key, key_sign, key_meth;
		Integer func;
		String sense;
		boolean receipt;
		cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "figures");
		try
		{
			BufferedReader br = FileFuncs.createBufferedReader(figFile, FileFuncs.EncType.CP1251);
            while ((((thisLine  = br.readLine()) != null)) && !stop)
            {
                composeIterationStatus();
                // A line must have at least five fields; a line with another count is reported.
                // Lines whose numeric fields do not parse are skipped.
                List<String> tokens = MyFuncs.separateTokens(thisLine, ";", false);
                // A line with more than five fields is reported yet still used, with its first
                // five fields taken.
                if (tokens.size() != 5)
                    addMsg("Wrong line: ["+thisLine+"].");
                if (tokens.size() < 5)
                    continue;
                key = MyFuncs.toInt(tokens.get(0));
                if (key==null)
                    continue;
                key_sign = MyFuncs.toInt(tokens.get(1));
                if (key_sign==null)
                    continue;
                sense = tokens.get(2);
                key_meth = MyFuncs.toInt(tokens.get(3));
                if (key_meth==null)
                    continue;
                func = MyFuncs.toInt(tokens.get(4).trim());
                if (func==null)
                    continue;

                // Lines whose sign, method or function does not resolve are skipped, and they are
                // reported on standard output only when MyFuncs.SHOW_DEBUG is set.
                if (!signs.containsKey(key_sign))
                {
                    if (MyFuncs.SHOW_DEBUG)
                        System.out.println("В фигуре "+sense+" битая ссылка на знак "+key_sign);
                    continue;
                }
                if (!methods.containsKey(key_meth))
                {
                    if (MyFuncs.SHOW_DEBUG)
                        System.out.println("В фигуре "+sense+" битая ссылка на способ "+key_meth);
                    continue;
                }
                if (func != 1 && func != 2) {
                    if (MyFuncs.SHOW_DEBUG)
                        System.out.println("В фигуре "+sense+" битая ссылка на функцию.");
                    continue;
                }
                receipt = (func==2);
                if (figureAreas.containsKey(key)) {
                    areas = figureAreas.get(key);
                } else {
                    if (MyFuncs.SHOW_DEBUG)
                        System.out.println("В фигуре "+sense+" нет областей.");
                    areas = Lists.newArrayList();
                }

                simple = new Cognema(key, signs.get(key_sign), sense, key_meth, receipt, areas, cognFactory);
                prirotraList.add(simple);
                // current counts only accepted figures, so it can end below total, which is the
                // file's line count.
                current ++;
            }
            // Saving happens once for the whole list; a false result sets ERROR and puts the
            // failure text into statusMsg.
            if (!cognFactory.saveNotTokenized(prirotraList, this)) {
                status = BaseThread.TThreadStatus.ERROR;
                statusMsg = "Error in saving of prirotra to database.";
            }
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
            else
                addMsg("Ввод фигур завершен.");
        } catch (IOException ex) {
            status = BaseThread.TThreadStatus.ERROR;
        }  finally {
            cognFactory.closeConnection();
        }
	}

    /**
     * Runs the five figure steps in order: signs (file 0), methods (1), areas (2), figure-to-area
     * links (3) and figures (4). Each step after the first runs only while status is neither
     * CANCELED nor ERROR, because later steps check their input against what earlier ones loaded.
     * Example: a link naming area 9 is kept only if importArea loaded key 9, and a figure naming
     * method 4 only if importMeth stored method 4.
     */
    private void importFigures() throws SQLException {
        HashMap<Integer, String> signs, areas = Maps.newHashMap();
		HashMultimap<Integer, Integer> figureAreas = HashMultimap.create();
        if (files.size() == 5) {
            cdb.dropTable("figures");
            signs = readSigns(files.get(0));
            if ((status != BaseThread.TThreadStatus.CANCELED) &&
                    (status != BaseThread.TThreadStatus.ERROR))
                importMeth(files.get(1));
            if ((status != BaseThread.TThreadStatus.CANCELED) &&
                    (status != BaseThread.TThreadStatus.ERROR))
                areas = importArea(files.get(2));
			if ((status != BaseThread.TThreadStatus.CANCELED) &&
                    (status != BaseThread.TThreadStatus.ERROR))
				figureAreas = readFigArea(files.get(3), areas);
			if ((status != BaseThread.TThreadStatus.CANCELED) &&
                    (status != BaseThread.TThreadStatus.ERROR))
				importFigMainTable(files.get(4), figureAreas, signs);
            if ((status != BaseThread.TThreadStatus.CANCELED) &&
                    (status != BaseThread.TThreadStatus.ERROR))
                status = BaseThread.TThreadStatus.DONE;
        } else {
			// Any other number of files ends with ERROR and a message, before anything is dropped
			// or read.
			msg.add("Число файлов фигур не соответствует требуемому");
            status = BaseThread.TThreadStatus.ERROR;
        }
    }

	/**
	 * Sends the pre-formatted value tuples in arrValues as one multi-row INSERT, then clears the
	 * list so the caller can refill it; an empty list sends nothing. Example: table t, columns "a,
	 * b" and values ["(1,'x')", "(2,'y')"] give INSERT INTO t(a, b) VALUES (1,'x'),(2,'y').
	 */
	private void commitInsert(String tableName, String columns,
            ArrayList<String> arrValues) throws SQLException {
		if (arrValues.size()>0)
		{
            StringBuilder sql = new StringBuilder("INSERT INTO "+tableName+
                    "("+columns+") VALUES ");
            boolean first = true;
            for (String val: arrValues)
                if (first) {
                    sql.append(val);
                    first = false;
                } else
                    sql.append(",").append(val);
            cdb.execSQL(sql.toString());
            arrValues.clear();
        }
	}

	/**
	 * Reads figure-to-area links from lines of exactly three ";" fields, ignoring the first and
	 * taking the second as the figure key and the third as the area key. A link is kept only when
	 * the area is in the map importArea returned, and HashMultimap drops repeated pairs. Example:
	 * "1;12;3" links figure 12 to area 3 if area 3 was loaded. A non-integer key throws
	 * NumberFormatException up to run.
	 */
	private HashMultimap<Integer, Integer> readFigArea(File file, HashMap<Integer, String> areas) {
        String [] arr;
        String skey_figure, skey_area;
        int figure, area;
        HashMultimap<Integer, Integer> figureAreas = HashMultimap.create();
        try {
            BufferedReader br = FileFuncs.createBufferedReader(file, FileFuncs.EncType.CP1251);
            String thisLine;
            while ((((thisLine = br.readLine()) != null)) && !stop) {
                arr = thisLine.split(";");
                if (arr.length==3) {
                    skey_figure = arr[1];
                    skey_area = arr[2];
                    area = Integer.valueOf(skey_area);
                    figure = Integer.valueOf(skey_figure);
                    if (areas.containsKey(area)) {
                        figureAreas.put(figure, area);
                    } else {
                        if (MyFuncs.SHOW_DEBUG)
                            System.out.println("В фигуре "+
                                skey_figure+" битая ссылка на область "+skey_area);
                    }
                }
            }
            if ((thisLine != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
        } catch (IOException ex) {
            status = BaseThread.TThreadStatus.ERROR;
        }
        return figureAreas;
	}

	/**
	 * Writes a net read by importSR or importFullNet: the nodes rows first, then one net row per
	 * kept link with its frequency and its share of the stimulus total. stimFreq is filled here
	 * with each stimulus's summed frequency over every link in srcMap, before cutNet filters any.
	 * Example: stimulus 1 with links to 2 (freq 3) and 3 (freq 1) sums to 4 and writes 1;2;3;0.75
	 * and 1;3;1;0.25; with cutNet only 1;2;3;0.75 is written, its share still 0.75.
	 */
	private void importAnyNet(Map<Integer, Map<Integer, Integer>> srcMap,
            Map<Integer, Integer> stimFreq, StringBuilder nodesFileContent) {
		try
		{
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "nodes");
            cdb.writeViaFile("nodes(key, name)", nodesFileContent);
            Map<Integer, Integer> conMap;
            for (Integer st: srcMap.keySet()) {
                conMap = srcMap.get(st);
                int freqSum = 0;
                for (Integer freq: conMap.values())
                    freqSum += freq;
                stimFreq.put(st, freqSum);
            }
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "net");
            // Progress here counts stimuli, not input lines.
            total = srcMap.size();
			current = 0;
            Integer freq;
            double prob;
            StringBuilder consFileContent = new StringBuilder();
            for (Integer st: srcMap.keySet()) {
                if (stop)
                    break;
                conMap = srcMap.get(st);
                for (Integer rk: conMap.keySet()) {
                    if (stop)
                        break;
                    freq = conMap.get(rk);
                    if (!cutNet || (cutNet && freq>1)) {
                        if (consFileContent.length() > 0)
                            consFileContent.append("\n");
                        // Double division keeps the fraction; before any cut, the shares of one
                        // stimulus add up to 1.
                        prob = Double.valueOf(freq) / Double.valueOf(stimFreq.get(st));
                        consFileContent.append(st).append(";")
                                .append(rk).append(";")
                                .append(freq).append(";")
                                .append(prob);
                    }
                }
                current ++;
            }
            cdb.writeViaFile("net(stim, reak, freq, norm_freq)", consFileContent);
            // A stop still lets the cleanup below run on what was written.
            if (stop)
                status = BaseThread.TThreadStatus.CANCELED;
            //Должно быть вычливание ссылки на пустую ноду в конце записи
            int emptyKey;
            // The node whose coded name matches "/" under ILIKE is removed together with every
            // link into or out of it; only the first such node found is handled.
            cdb.querySQL("SELECT key FROM nodes WHERE name ILIKE '"+DatabaseFunc.code("/")+"' LIMIT 1;");
            if (cdb.next())
            {
                emptyKey = cdb.getKey();
                cdb.execSQL("DELETE FROM net   WHERE stim = "+emptyKey);
                cdb.execSQL("DELETE FROM net   WHERE reak = "+emptyKey);
                cdb.execSQL("DELETE FROM nodes WHERE key  = "+emptyKey);
            }
            // Nodes left without links (by cutNet or by the "/" node) are removed before the check.
            new NetQueries(cdb, NetQueries.NetTypes.RAW).cutFreeNodes();
		} catch (SQLException ex) {
			logger.error(ex.toString());
			status = BaseThread.TThreadStatus.ERROR;
		}
        // The integrity check runs only for a run that was neither stopped nor failed, and only
        // its success sets DONE.
        if (!stop && (status != BaseThread.TThreadStatus.ERROR) &&
            (status != BaseThread.TThreadStatus.CANCELED)) {
            addMsg("Проверка целостности [net, nodes]");
            NetQueries rawNet = new NetQueries(cdb, NetQueries.NetTypes.RAW);
            if (!rawNet.checkNetIntegrity()) {
                addMsg("Нарушена целостность сети [net, nodes].");
                setErrorState();
            } else {
                addMsg("Сеть [net, nodes] импортирована.");
                status = BaseThread.TThreadStatus.DONE;
            }
        }
	}

    /**
     * Чтение ассоциативной сети из файла формата Стимул СЛедствие
     */
	private void importSR(){
		addMsg("Ввод ассоциативной сети начат.");
		if (cutNet)
			addMsg("Единичные связи будут проигнорированы.");
		// Each line is "stim;reak", and every repeat of a pair adds 1 to its count, so frequency
		// is the number of identical lines. Node keys start at 1 in order of first appearance,
		// stimulus before reaction. Example: lines "а;б", "а;б", "а;в" give а=1, б=2, в=3 and
		// srcMap {1: {2: 2, 3: 1}}; fields after the second are ignored.
		String[] sr;
        int st, rk;
        Integer lastKey = 0;
		Map<Integer, String> nodes = Maps.newHashMap();
        Map<String, Integer> nodesInverse = Maps.newHashMap();
		Map<Integer, Map<Integer, Integer>> srcMap = Maps.newHashMap();
        Map<Integer, Integer> stimFreq = Maps.newHashMap();
        String line;
        StringBuilder nodesFileContent = new StringBuilder();
		try
		{
            BufferedReader br = FileFuncs.createBufferedReader(files.get(0), FileFuncs.EncType.CP1251);
            // checkTotalCount counts the lines with its own reader; current is then reset again
            // before this reader starts.
            checkTotalCount(type, files.get(0));
			current = 0;
            while ((((line = br.readLine()) != null)) && !stop)	{
				sr = line.split(";");
                // A line without the separator, a blank one too, is skipped.
                if (sr.length < 2)
                    continue;
                // Nodes are told apart by their coded text, so two raw names that code to the same
                // text share one node.
                sr[0] = DatabaseFunc.code(sr[0]);
                sr[1] = DatabaseFunc.code(sr[1]);
                if (!nodesInverse.containsKey(sr[0])) {
					lastKey++;
                    st = lastKey;
                    nodesInverse.put(sr[0], st);
                    nodes.put(st, sr[0]);
                    if (nodesFileContent.length() > 0)
                        nodesFileContent.append("\n");
                    nodesFileContent.append(st).append(";").append(sr[0]);
				} else
					st = nodesInverse.get(sr[0]);
                if (!nodesInverse.containsKey(sr[1])) {
					lastKey++;
                    rk = lastKey;
                    nodesInverse.put(sr[1], rk);
                    nodes.put(rk, sr[1]);
                    if (nodesFileContent.length() > 0)
                        nodesFileContent.append("\n");
                    nodesFileContent.append(rk).append(";").append(sr[1]);
				} else
					rk = nodesInverse.get(sr[1]);
                if (srcMap.containsKey(st)) {
					Map<Integer, Integer> consMap = srcMap.get(st);
                    Integer cnt;
					if (consMap.containsKey(rk)) {
                        cnt = consMap.get(rk);
                        cnt++;
						consMap.put(rk, cnt);
                    } else
						consMap.put(rk, 1);
				} else {
					Map<Integer, Integer> consMap = Maps.newHashMap();
                    consMap.put(rk, 1);
					srcMap.put(st, consMap);
				}
                current++;
            }
        } catch (IOException ex) {
            logger.error(ex.toString());
            setErrorState();
            return;
        }
        // A stop during reading still passes the partial maps on; importAnyNet then sees stop and
        // ends CANCELED.
        importAnyNet(srcMap, stimFreq, nodesFileContent);
	}

	/** Ввод сети с весом связей.
	 * */
	private void importFullNet()
	{
		addMsg("Ввод ассоциативной сети начат.");
        checkTotalCount(type, files.get(0));
        if (cutNet)
            addMsg("Единичные связи будут проигнорированы.");
        // Lines are tab-separated: field 0 is ignored, fields 1 and 2 are stimulus and reaction,
        // and the frequency is read from the file instead of counted. A repeated pair overwrites
        // its earlier frequency, so the last line wins. With cutNet, frequency-1 lines are dropped
        // before their nodes are made, so nodes seen only in such lines are never written.
        Map<Integer, String> nodes = Maps.newHashMap();
        Map<String, Integer> nodesInverse = Maps.newHashMap();
        Map<Integer, Map<Integer, Integer>> srcMap = Maps.newHashMap();
        Map<Integer, Integer> stimFreq = Maps.newHashMap();
        String stim, reak;
        int st, rk, freq;
        Integer lastKey = 0;
        String line;
        StringBuilder nodesFileContent = new StringBuilder();
        try {
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "net");
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "nodes");
            BufferedReader br = FileFuncs.createBufferedReader(files.get(0), FileFuncs.EncType.CP1251);
            while ((((line = br.readLine()) != null)) && !stop) {
                composeIterationStatus();
                // String.split drops trailing empty fields, so "x\tа\tб\t" has three fields and is
                // skipped, while "x\tа\tб\t \t" keeps four and, with field 3 blank, gets frequency
                // 1. A frequency that is not an integer throws NumberFormatException up to run.
                String[] arr = line.split("\t");
                // Frequency comes from field 3. If field 3 is blank it comes from field 4, and if
                // both are blank (or field 4 is missing) it is 1. Field 4 is read only when field 3
                // is blank.
                if (arr.length >= 4) {
                    if (arr[3].trim().compareTo("") == 0) {
                        if (arr.length == 4 || arr[4].trim().compareTo("") == 0)
                            freq = 1;
                        else
                            freq = Integer.parseInt(arr[4]);
                    } else
                        freq = Integer.parseInt(arr[3]);
                    if (!cutNet || (cutNet && freq > 1)) {
                        stim = DatabaseFunc.code(arr[1]);
                        reak = DatabaseFunc.code(arr[2]);
                        if (!nodesInverse.containsKey(stim)) {
                            lastKey++;
                            st = lastKey;
                            nodesInverse.put(stim, st);
                            nodes.put(st, stim);
                            if (nodesFileContent.length() > 0)
                                nodesFileContent.append("\n");
                            nodesFileContent.append(st).append(";").append(stim);
                        } else
                            st = nodesInverse.get(stim);
                        if (!nodesInverse.containsKey(reak)) {
                            lastKey++;
                            rk = lastKey;
                            nodesInverse.put(reak, rk);
                            nodes.put(rk, reak);
                            if (nodesFileContent.length() > 0)
                                nodesFileContent.append("\n");
                            nodesFileContent.append(rk).append(";").append(reak);
                        } else
                            rk = nodesInverse.get(reak);
                        if (srcMap.containsKey(st)) {
                            Map<Integer, Integer> consMap = srcMap.get(st);
                            consMap.put(rk, freq);
                        } else {
                            HashMap<Integer, Integer> consMap = Maps.newHashMap();
                            consMap.put(rk, freq);
                            srcMap.put(st, consMap);
                        }
                    }
                }
                current++;
            }
            if ((line != null) && stop)
                status = BaseThread.TThreadStatus.CANCELED;
        } catch (IOException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }
        // Called even after an error above; importAnyNet then writes what was read and skips its
        // integrity check because status is ERROR.
        importAnyNet(srcMap, stimFreq, nodesFileContent);
	}

	/**
	 * Creates the synset table and turns each line with at least two ";" fields into one synset
	 * built from all its fields; a line with one field is counted but ignored. The job ends DONE
	 * or, when stop cut the read short, CANCELED, and catMsg adds the matching status word. IO and
	 * SQL failures go up to run.
	 */
	private void importSynonims() throws SQLException, FileNotFoundException, UnsupportedEncodingException, IOException
	{
        addMsg("Создание правил эквивалентных замен с помощью базы синонимов.");
        SynsetQueries synQ = new SynsetQueries(this, cdb);
        synQ.createTable();
        checkTotalCount(ProcessType.SYN, files.get(0));
        current = 0;
		BufferedReader br = FileFuncs.createBufferedReader(files.get(0), FileFuncs.EncType.CP1251);
		String thisLine;
		String [] arr;
		while ((((thisLine  = br.readLine()) != null)) && !stop) {
            composeIterationStatus();
            arr = thisLine.split(";");
            if (arr.length>1)
                synQ.createSynset(arr);
            current ++;
            composeIterationStatus();
        }
        if ((thisLine != null) && stop)
            status = BaseThread.TThreadStatus.CANCELED;
        else
            status = BaseThread.TThreadStatus.DONE;
        catMsg();
    }

    /**
     * Settles the status from the stop flag unless an error is already recorded: ERROR stays and
     * adds error, a stop gives CANCELED with stopped, anything else DONE with ok.
     */
    private void formStatusDescription(String ok, String stopped, String error) {
        if (status != BaseThread.TThreadStatus.ERROR) {
            if (stop) {
                status = BaseThread.TThreadStatus.CANCELED;
                addMsg(stopped);
            } else {
                status = BaseThread.TThreadStatus.DONE;
                addMsg(ok);
            }
        } else
            addMsg(error);
    }

    /**
     * Prepares the tables for homonym work: copies basics to lem_lemms and wordforms to lem_wf
     * (base into lemma), builds lem_nodes from the raw nodes, copies the raw links into the
     * PREPARE_LEM connection table, then runs SingleLemmsProcessing. Each step is skipped once
     * stop is set, so a stopped run leaves the later tables unmade. BASIC and a net import must
     * have filled basics, wordforms and the raw net beforehand.
     */
    private void prepareLemTables() {
        addMsg("Подготовка таблиц для обработки омонимии начата...");
        InputDataFunc inpDB;
        HashMap<Integer,Node> inpNodes;
        try {
            //Таблица лемм
            if (!stop) {
                cdb.createDBElement(ContentDBFunc.DBElementType.TABLE,"lem_lemms");
                cdb.viaFile("basics(key, name)", "lem_lemms", "(key, name)");
                addMsg("Леммы для лемматизированной сети [lem_lemms] скопированы.");
            }
            //Таблица словоформ
            if (!stop) {
                cdb.createDBElement(ContentDBFunc.DBElementType.TABLE,"lem_wf");
                cdb.viaFile("wordforms(key, base, name)", "lem_wf", "(key, lemma, name)");
                addMsg("Леммы для лемматизированной сети [lem_wf] скопированы.");
            }
            //Таблица лемматизации узлов
            if (!stop) {
                total = 1;
                current = -1;
                addMsg("Создаем таблицу узлов для лемматизации [lem_nodes] (может занять несколько минут)...");
                cdb.createDBElement(ContentDBFunc.DBElementType.TABLE,"lem_nodes");
                inpDB = new InputDataFunc(cdb);
                inpNodes = inpDB.getNodes();
                StringBuilder sBuilder = new StringBuilder();
                // Each lem_nodes row is "key;wf;name;alternatives": wf is the key of the only word
                // form carrying the node's name, or the text null when there are none or several,
                // and alternatives is that count. Example: a node with key 5 and two matching
                // forms gives 5, null, its coded name and 2.
                for (Node inpNode: inpNodes.values()) {
                    List<WF> wfs = cdb.lem().getWFs(inpNode.getName());
                    sBuilder.append(inpNode.getKey()).append(";").
                        append(wfs.size()==1 ? wfs.get(0).getKey() : null).append(";").
                        append(DatabaseFunc.code(inpNode.getName())).append(";").
                        append(wfs.size());
                    // Every row, the last included, is followed by a newline, because the builder
                    // is never empty after the append above.
                    if (sBuilder.length() > 0)
                        sBuilder.append("\n");
                }
                cdb.createTable("lem_nodes");
                cdb.writeViaFile("lem_nodes(key, wf, name, alternatives)", sBuilder);
            }
            // An intermediate status after the lem_nodes step; the call at the end of the method
            // settles it again once the remaining steps have run.
            formStatusDescription("Создание таблицы lem_nodes завершено",
                          "Создание таблицы lem_nodes прервано",
                          "Создание таблицы lem_nodes завершено с ошибкой");
            // Создание таблицы рёбер
            // Переписываем ассоциации из raw таблицы
            if (!stop) {
                total = 1;
                current = -1;
                NetQueries.NetTypes rawType = NetQueries.NetTypes.RAW;
                NetQueries.NetTypes netType = NetQueries.NetTypes.PREPARE_LEM;
                // The connection table and its column list come from NetQueries.NetTypes, so the
                // RAW and PREPARE_LEM table names are taken from the type instead of written here.
                cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, netType.connTable());
                cdb.viaFile(rawType.connTable() + "(" + rawType.getDataFieldsList() + ")",
                        netType.connTable(), "(" + netType.getDataFieldsList() + ")");
                addMsg("Aссоциативная сеть [lem_net] скопирована.");
            }
            // Таблица слов
            // Текущие словоформы лемматизируем и записываем в lem_wf
            if (!stop) {
                addMsg("Преобразуем базу лемм через правила объединения [lem_wf] " +
                        "(может занять несколько минут).");
                SingleLemmsProcessing singleLemmsProc = new SingleLemmsProcessing(cdb, foldersProvider.getSingleUniteFolder(), true);
                singleLemmsProc.start();
                // Polling ends only when the worker terminates, a stopped one too: it uses the
                // connection that run closes at its end.
                while (singleLemmsProc.isAlive()) {
                    sleep(100);
                    if (stop)
                        singleLemmsProc.stopSoftly();
                }
            }
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }
        formStatusDescription("Заполнение таблиц завершено",
                "Заполнение таблиц прервано",
                "Заполнение таблиц завершено с ошибкой");
    }

    /**
     * Останавливаем поток и переводим в состояние ERROR
     */
    private void setErrorState() {
        status = BaseThread.TThreadStatus.ERROR;
        stop = true;
    }

    /**
     * Runs the scripts in the folder in sorted order. An IllegalStateException or
     * IllegalArgumentException (a bad line) from any script ends the run with ERROR, and its
     * message is added.
     */
    private void omonScripts () {
        addMsg("Обработка частичных омонимов начата...");
        // Scripts come from the folder in files.get(0), and total is set to their count here
        // instead of through checkTotalCount.
        List<File> scripts = FileFuncs.sortFiles(FileFuncs.getFiles(files.get(0), ""));
        total = scripts.size();
        addMsg("Count of scripts for processing: " + scripts.size());
        current = 0;
        for (File script: scripts) {
            if (stop)
                break;
            try {
                // Other runtime exceptions from a script are not caught here; they reach run,
                // which records ERROR.
                OmonScriptProcessing.processScript(script, cdb);
            } catch (IllegalStateException | IllegalArgumentException ex) {
                addMsg(ex.getMessage() + " [" + script.getName() + "]");
                status = BaseThread.TThreadStatus.ERROR;
                stop = true;
                return;
            }
            addMsg("Обработан скрипт " + script.getAbsolutePath());
            current++;
        }
        // After the scripts, nodes of the PREPARE_LEM net left without links are removed, also
        // when stop ended the loop early.
        NetQueries nQuery = new NetQueries(cdb, NetQueries.NetTypes.PREPARE_LEM);
        try {
            nQuery.cutFreeNodes();
            if (!stop && (status != BaseThread.TThreadStatus.ERROR) &&
                (status != BaseThread.TThreadStatus.CANCELED)) {
                addMsg("Проверка целостности [lem_net, lem_nodes]");
                NetQueries lemNet = new NetQueries(cdb, NetQueries.NetTypes.PREPARE_LEM);
                if (!lemNet.checkNetIntegrity()) {
                    addMsg("Нарушена целостность сети [lem_net, lem_nodes].");
                    setErrorState();
                    return;
                }
            }
            // DONE is set even after a stop; formStatusDescription below then turns it into
            // CANCELED, since it reads stop whenever status is not ERROR.
            status = BaseThread.TThreadStatus.DONE;
        } catch (SQLException ex) {
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        }
        formStatusDescription("Заполнение таблиц завершено",
                              "Заполнение таблиц прервано",
                              "Заполнение таблиц завершено с ошибкой");
    }

    /**
     * Ожидание в течение заданного времени; при прерывании поток останавливается.
     * @param milliseconds количество миллисекунд ожидания
     */
    private synchronized void sleep(int milliseconds) {
        try {
            // wait needs the object's monitor, which the synchronized modifier provides; an
            // interrupt sets stop, so the polling loops that call this stop their workers on the
            // next pass.
            wait(milliseconds);
        } catch (InterruptedException ex) {
            logger.error(ex.toString());
            stop = true;
        }
    }

    /**
     * Runs NormalizationThread on the same connection and mirrors it: every 100 ms its status
     * text, total, current and messages are copied here, and a stop is passed on with setStopTrue.
     * A worker ERROR becomes this thread's ERROR and stop. After a clean run the lemmatized net
     * and then the normalized raw net are checked, and the first failed check ends with ERROR and
     * returns before the closing message.
     */
    private void normalizeNet() {
        addMsg("Лемматизация ассоциативной сети начата (может занять несколько минут)...");
        NormalizationThread normThread = new NormalizationThread(cdb);
        normThread.start();
        // Polling ends only when the worker terminates, a stopped one too: it uses the connection
        // that run closes at its end, and its status is read below.
        while (normThread.isAlive()) {
            sleep(100);
            statusMsg = normThread.getStatusMsg();
            // The copy runs on each poll and once more after the worker has ended.
            ArrayList<String> messages = normThread.msg.getList();
            for (String s: messages) {
                msg.add(s);
            }
            total = normThread.getTotal();
            current = normThread.getCurrent();
            if (stop)
                normThread.setStopTrue();
        }
        ArrayList<String> messages = normThread.msg.getList();
        for (String s: messages) {
            msg.add(s);
        }
        if (normThread.getStatus() == BaseThread.TThreadStatus.ERROR) {
            status = BaseThread.TThreadStatus.ERROR;
            stop = true;
        }
        if (!stop && (status != BaseThread.TThreadStatus.ERROR) &&
            (status != BaseThread.TThreadStatus.CANCELED)) {
            addMsg("Проверка целостности [norm_lconns, norm_lemms]");
            NetQueries lemNetQueries = new NetQueries(cdb, NetQueries.NetTypes.LEMMATIZED);
            if (!lemNetQueries.checkNetIntegrity()) {
                addMsg("Нарушена целостность сети [norm_lconns, norm_lemms].");
                setErrorState();
                return;
            } else {
                lemNetQueries = null;
                addMsg("Проверка целостности [norm_conns, norm_wf]");
                NetQueries normRawNQ = new NetQueries(cdb, NetQueries.NetTypes.NORM_RAW);
                if (!normRawNQ.checkNetIntegrity()) {
                    addMsg("Нарушена целостность сети [norm_conns, norm_wf].");
                    setErrorState();
                    return;
                }
            }
        }
        // An ERROR of the worker is kept; otherwise a stopped run ends as CANCELED, any other as
        // DONE.
        if (status != BaseThread.TThreadStatus.ERROR)
            status = stop ? BaseThread.TThreadStatus.CANCELED : BaseThread.TThreadStatus.DONE;
        if (!stop)
            addMsg("Лемматизация сети завершена");
        else
            addMsg("Лемматизация сети прервана");
    }


    /** Заполняет грамматики.
	 * @param netType AS из которой заполняется грамматика
     */
   private void fillGrammar(NetQueries.NetTypes netType) {
      NetQueries nq = new NetQueries(cdb, netType);
      addMsg("Чтение узлов сети.");
      HashMap<Integer, String> nodesMap = nq.getActiveNodesMap();
      addMsg("Чтение связей сети.");
      HashMap<Integer, Connection_Interface> consMap = nq.getConsMap();
      int stim;
      // Every node that is the stimulus of some link ends as a non-terminal, and a node seen only
      // as a reaction as a terminal, whatever the order of links: a symbol first made terminal is
      // replaced when its node later appears as a stimulus. Example: links а→б then б→в make а and
      // б non-terminal and в terminal. The name comes from the active nodes map, null for a key
      // missing from it.
      HashMap<Integer, Symbol_Interface> syms = Maps.newHashMap();
      for (Connection_Interface con: consMap.values()) {
         stim = con.getStim();
         if (syms.containsKey(stim)) {
             if (syms.get(stim).isTerm()) {
                 syms.remove(stim);
                 syms.put(stim, new Symbol(stim, nodesMap.get(stim), false, netType.getLemType(), stim));
             }
         } else
             syms.put(stim, new Symbol(stim, nodesMap.get(stim), false, netType.getLemType(), stim));
         int reak = con.getReak();
         if (!syms.containsKey(reak))
            syms.put(reak, new Symbol(reak, nodesMap.get(reak), true, netType.getLemType(), reak));
      }
      // Symbols are saved first, then one ASSOCIATION rule per link; an SQL failure sets ERROR
      // without setting stop.
      GrammarQueries gq = new GrammarQueries(cdb, netType.getLemType());
      try {
         gq.fillSymbols(syms.values(), netType.getLemType());
         addMsg("Заполнение правил грамматики.");
         gq.saveRuleBeans(RuleInSyms.newInstances(netType.getLemType(), consMap.values(), RuleCommons.Type.ASSOCIATION));
      } catch (SQLException ex) {
         logger.error(ex.toString());
         status = BaseThread.TThreadStatus.ERROR;
      }
   }

    /**
     * Fills the grammar from the lemmatized net only, clears gMaps and checks the LEM grammar map;
     * without gMaps from the Builder the clearMaps call throws a NullPointerException that run
     * records as ERROR. A failed check ends with ERROR and stop, and DONE is set only when no
     * earlier step left ERROR or CANCELED.
     */
    private void fillGrammars() throws IOException {
        addMsg("Расчет грамматики для лемматизированной АВС [pcsg_lsym, pcsg_lrules].");
        fillGrammar(NetQueries.NetTypes.LEMMATIZED);
        gMaps.clearMaps();
        if (!gMaps.map(GrammarQueries.LemType.LEM).checkPGIntegrity()) {
            addMsg("Нарушена целостность грамматики [pcsg_sym, pcsg_rules].");
            setErrorState();
            return;
        }
        addMsg("Расчет грамматики для лемматизированной АВС [pcsg_lsym, pcsg_lrules] завершен.");
        if (status != BaseThread.TThreadStatus.ERROR && status != BaseThread.TThreadStatus.CANCELED) {
            status = BaseThread.TThreadStatus.DONE;
        }
    }

    /**
     * Расчитываем контексты для всех символов
     * @param lemType тип лемматизации грамматики
     */
    private void complex_distrib_areas(GrammarQueries.LemType lemType) throws IOException, SQLException {
        addMsg("Расчет коэффициентов для символов начат.");
        PrirotraFactory cognFactory = new PrirotraFactory(cdb);
        ContextMaps contMap = new ContextMaps(gMaps.map(lemType), cognFactory);
        Map<Integer, SymbolContext> context;

        // total counts every area, but the loop below computes only the area named "власть"; other
        // areas are skipped before current is raised, so current can end below total.
        Collection<Integer> areas = cognFactory.getAreas().keySet();
        total = areas.size();
        current = 0;
        //Запись в файл; имена файлов несут тип грамматики, так что проход LEM не затирает файлы RAW
        String learnFile = foldersProvider.getTempFolder()+File.separator+"symContext_learn_"+lemType+".csv";
        String classFile = foldersProvider.getTempFolder()+File.separator+"symContext_class_"+lemType+".csv";
        FileFuncs.EncType encoding = FileFuncs.EncType.UTF8;
        String[] headerLearn = {"key", "name", "kin", "kout", "kcom", "area_key", "areaName", "in_area"};
        String[] headerClass = {"key", "name", "kin", "kout", "kcom", "area_key", "areaName"};
        // Both files are written in UTF-8 with commas and quotes, each starting with its header;
        // learn rows carry the extra in_area column.
        CSVWriter learnWriter = CSVWriter.commaAndQuotes(learnFile, encoding, headerLearn),
                  classWriter = CSVWriter.commaAndQuotes(classFile, encoding, headerClass);
        List<String> vals = Lists.newArrayList();
        for (Integer area: areas) {
            if (cognFactory.getArea(area).compareTo("власть") != 0)
                continue;
            addMsg("Обработка области "+cognFactory.getArea(area));
            context = contMap.computeSymbolsContext(area);
            for (SymbolContext cont: context.values()) {
                vals.clear();
                vals.add(String.valueOf(cont.getKey()));
                vals.add(gMaps.map(lemType).getSymName(cont.getKey()));
                vals.add(String.valueOf(cont.getkIn()));
                vals.add(String.valueOf(cont.getkOut()));
                vals.add(String.valueOf(cont.getkCom()));
                vals.add(String.valueOf(area));
                vals.add(String.valueOf(cognFactory.getArea(area)));
                // Symbols in the learning set go to the learn file with their in_area flag; all
                // others go to the class file.
                if (cont.isInLearn()) {
                    vals.add(String.valueOf(cont.isInArea()));
                    learnWriter.append(vals);
                } else
                    classWriter.append(vals);
            }
            this.current++;
        }
        learnWriter.close();
        classWriter.close();
    }

	/**
	 * The connection is closed in finally, so the thread cannot run a second job. SQLException,
	 * IOException and runtime failures end with ERROR and their text added as a message.
	 */
	@Override
	public void run() {
        // Each job starts from WORK and the separator message; the branch chosen by type is the
        // only job this thread runs.
        status = BaseThread.TThreadStatus.WORK;
		addMsg(LINE);
		try {
            if (type == ProcessType.AFFIX)
                importAffix();
            else
                if (type == ProcessType.BASIC)
                    importBasic();
                else
                    if (type == ProcessType.FIGURE)
                        importFigures();
                    else
                        if (type == ProcessType.NET)
                            importFullNet();
                        else
                            if (type == ProcessType.SR)
                                importSR();
                            else
                                if (type == ProcessType.PREPARE_OMON)
                                    prepareLemTables();
                                else
                                    if (type == ProcessType.OMON_SCRIPT)
                                        omonScripts();
                                    else
                                        if (type == ProcessType.NET_NORMALIZATION)
                                            normalizeNet();
                                        else
                                            if (type == ProcessType.PCSG_FILL)
                                            fillGrammars();
                                            else
                                                if (type == ProcessType.SYN)
                                                    importSynonims();
                                                else
                                                    if (type == ProcessType.TOKENIZE_RULES) {
                                                        // DONE is set once tokenizeRules returns, without
                                                        // reading stop.
                                                        Tokenizer.tokenizeRules(cdb, this);
                                                        setStatus(BaseThread.TThreadStatus.DONE);
                                                    } else
                                                    if (type == ProcessType.TOKENIZE_PRIROTRA) {
                                                        // Tokenizes every cognema read from the database
                                                        // against the LEM grammar database; the results are
                                                        // saved only when no stop came during tokenizing,
                                                        // and the status is then settled from stop.
                                                        PrirotraFactory cognFactory = new PrirotraFactory(cdb);
                                                        List<Cognema_Tokenized> tokenized = Tokenizer.tokenizeOnlyLem(
                                                            cognFactory.readPrirotra().values(),
                                                            gMaps.getGdb(GrammarQueries.LemType.LEM), cdb, this);
                                                        if (!stop)
                                                            cognFactory.save(tokenized, this);
                                                        formStatusDescription("Токенизация когнем завершена.",
                                                            "Токенизация когнем прервана.", "Ошибка токенизации когнем.");
                                                        cognFactory.closeConnection();
                                                    } else
                                                    if (type == ProcessType.COMPLEX_DISTRIBUTE_AREAS) {
                                                        // ALL runs the RAW computation first, then LEM, each
                                                        // into its own files.
                                                        if (lemType == GrammarQueries.LemType.ALL) {
                                                            complex_distrib_areas(GrammarQueries.LemType.RAW);
                                                            complex_distrib_areas(GrammarQueries.LemType.LEM);
                                                        } else {
                                                            complex_distrib_areas(lemType);
                                                        }
                                                        if (status != BaseThread.TThreadStatus.ERROR &&
                                                            status != BaseThread.TThreadStatus.CANCELED) {
                                                            status = BaseThread.TThreadStatus.DONE;
                                                        }
                                                    } else
                                                    if (type == ProcessType.STOP_WORDS) {
                                                        // The closing message depends on importStopWords
                                                        // having set status through this thread: DONE gives
                                                        // the success text, any other status, ERROR
                                                        // included, the interrupted text.
                                                        StopWords.importStopWords(files.get(0), this, cdb);
                                                        if (status == BaseThread.TThreadStatus.DONE) {
                                                            addMsg("Стоп-слова введены.");
                                                        } else {
                                                            addMsg("Ввод стоп-слов прерван.");
                                                        }
                                                    }
        } catch (SQLException | IOException | RuntimeException ex){
            addMsg(ex.toString());
             logger.error(ex.toString());
             status = BaseThread.TThreadStatus.ERROR;
		} finally {
           cdb.closeConnection();
        }

	}

	/**
	 * Closes the same connection that run closes in its finally block, so a thread that is built
	 * but never started can still release it.
	 */
	public void close() {
        cdb.closeConnection();
	}
}
