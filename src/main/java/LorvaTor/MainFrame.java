/*
 * Starts the program and runs its main window. main opens a work database connection, makes sure
 * its functions and tables exist, loads the folder settings from the Spring context, then builds
 * the frame on the event thread. Every menu item goes through addItem, which turns any exception
 * into a log entry, a journal line and a message box. Import items share runImport, and the
 * modeling items share askSessionOptions. activeCns is the state that selectCognemas, autoProcess
 * and runModeling hand on to one another. Closing the window stops the cache crawl and closes the
 * connection pool.
 */
package LorvaTor;

import dbPackage.AnalyzeDialog;
import dbPackage.BoneConnectionPool;
import dbPackage.ContentDBFunc;

import environment.FoldersProvider;

import importPackage.ImportThread;
import importPackage.ImportThread.ProcessType;

import ir.CacheDB;
import ir.CrawlThread;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import jalmeTec.GMaps;
import jalmeTec.GrammarQueries;

import modeling.CommonStructures;
import modeling.ModelingData;
import modeling.ResultsFrame;
import modeling.SessionOptions;

import prirotra.Cognema_Tokenized;
import prirotra.ParamPrirotraFilter;
import prirotra.PrirotraFactory;
import prirotra.SelectDBPrirotra;

import report.SessionContainer;
import report.SessionsViewer;

import syletia.ModelEvalCycle;
import syletia.ModelingQuery;
import syletia.QueriesProvider;

import utils.MyFuncs;
import utils.StateShower;
import utils.ThreadVisualizer;

/**
 * Главное окно программы: меню всех обработок и журнал сообщений.
 */
public class MainFrame extends javax.swing.JFrame implements StateShower {

    private static final Logger logger = LoggerFactory.getLogger(MainFrame.class);
    /**
     * Shared by every dialog and thread opened from the menus, except the search-cache crawl,
     * which gets a connection of its own.
     */
    private final ContentDBFunc cdb;
    /**
     * Supplies the starting folder of the file choosers, the temp folder where sessions are
     * created, and the folders handed to dialogs.
     */
    private final FoldersProvider folders;

    public MainFrame(ContentDBFunc cdb, FoldersProvider folders) {
        this.cdb = cdb;
        this.folders = folders;
        initComponents();
        MyFuncs.setLocationCenter(this);
    }

    /**
     * Opens the database, creates the missing tables and functions and shows the window.
     */
    public static void main(String[] args) throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForWork();
        // The database is prepared before the Spring context is loaded and before any window
        // exists, so a failure here ends main with the exception and no window opens.
        cdb.checkExistance_Of_Funcs(false);
        cdb.checkExistance_Of_Tables(false);
        // The XML is looked up on the classpath; the bean workFolderSettings must be a
        // FoldersProvider or the cast throws.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("resources/SpringModules.xml");
        FoldersProvider folders = (FoldersProvider) context.getBean("workFolderSettings");
        // Swing components are created on the event dispatch thread, so construction is queued
        // there and main returns at once.
        java.awt.EventQueue.invokeLater(() -> new MainFrame(cdb, folders).setVisible(true));
    }

    @Override
    public void addMsg(String msg) {
        // Each message becomes one line of the read-only journal area.
        log.append(msg + "\n");
    }

    @Override
    public void setMsg(String str) {
        // The status follows the program name in the title and replaces the previous status.
        setTitle("LorvaTor: " + str);
    }

    /**
     * A menu action; what it throws is logged and shown to the user.
     */
    interface MenuAction {
        void run() throws Exception;
    }

    /**
     * Catches every Exception from the action, checked or not. It logs it with its stack trace,
     * appends it to the journal and shows it in a message box, so no menu action can break the
     * event thread. The item is returned, but the callers here ignore it.
     */
    private JMenuItem addItem(JMenu menu, String label, MenuAction action) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(evt -> {
            try {
                action.run();
            } catch (Exception ex) {
                logger.error(ex.toString(), ex);
                addMsg("Ошибка: " + ex);
                MyFuncs.showMessage(this, ex.toString());
            }
        });
        menu.add(item);
        return item;
    }

    private void initComponents() {
        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
        JMenu dataMenu = new JMenu("Данные");
        // Unlike the net editor below, no setVisible call follows the construction of this dialog.
        addItem(dataMenu, "Анализ данных", () -> new AnalyzeDialog(this, true, cdb, folders));
        menuBar.add(dataMenu);

        JMenu importMenu = new JMenu("Импорт");
        addItem(importMenu, "Аффиксы", () -> runImport(ProcessType.AFFIX, "Файл аффиксов"));
        addItem(importMenu, "Словарь лемм", () -> runImport(ProcessType.BASIC, "Файл лемм"));
        addItem(importMenu, "Ассоциативная сеть", () -> runImport(ProcessType.NET, "Файл сети"));
        addItem(importMenu, "Сеть из пар стимул;реакция", () -> runImport(ProcessType.SR, "Файл пар"));
        // One chooser opens per title, in this order, so the five files reach the import in the
        // order of these titles.
        addItem(importMenu, "Когнемы", () -> runImport(ProcessType.FIGURE, "Знаки", "Методы", "Области",
                "Области когнем", "Когнемы"));
        importMenu.addSeparator();
        // With no titles no chooser opens, and the step runs with an empty file list.
        addItem(importMenu, "Подготовка омонимии", () -> runImport(ProcessType.PREPARE_OMON));
        // For this step the chooser selects directories instead of files (see runImport).
        addItem(importMenu, "Скрипты омонимии", () -> runImport(ProcessType.OMON_SCRIPT, "Папка скриптов"));
        addItem(importMenu, "Нормализация сети", () -> runImport(ProcessType.NET_NORMALIZATION));
        importMenu.addSeparator();
        addItem(importMenu, "Заполнение грамматики", () -> runImport(ProcessType.PCSG_FILL));
        addItem(importMenu, "Синонимы", () -> runImport(ProcessType.SYN, "Файл синонимов"));
        addItem(importMenu, "Стоп-слова", () -> runImport(ProcessType.STOP_WORDS, "Файл стоп-слов"));
        addItem(importMenu, "Токенизация правил", () -> runImport(ProcessType.TOKENIZE_RULES));
        addItem(importMenu, "Токенизация когнем", () -> runImport(ProcessType.TOKENIZE_PRIROTRA));
        addItem(importMenu, "Распределение символов по областям",
                () -> runImport(ProcessType.COMPLEX_DISTRIBUTE_AREAS));
        menuBar.add(importMenu);
        JMenu netMenu = new JMenu("Сеть");
        addItem(netMenu, "Редактирование сети", () -> new garnoRix.EditWeb(this, true, cdb, folders).setVisible(true));
        menuBar.add(netMenu);
        JMenu cognMenu = new JMenu("Когнемы");
        addItem(cognMenu, "Выбор когнем", this::selectCognemas);
        addItem(cognMenu, "Автоматическая обработка", this::autoProcess);
        addItem(cognMenu, "Моделирование", this::runModeling);
        menuBar.add(cognMenu);
        JMenu sessionsMenu = new JMenu("Сессии");
        addItem(sessionsMenu, "Оценка модели", this::evaluateModel);
        // The viewer gets the search cache built over cdb and the temp folder, which is where
        // runModeling and evaluateModel create their sessions.
        addItem(sessionsMenu, "Сессии",
                () -> new SessionsViewer(this, CacheDB.forBing(cdb), folders.getTempFolder()).setVisible(true));
        menuBar.add(sessionsMenu);
        JMenu searchMenu = new JMenu("Поиск");
        addItem(searchMenu, "Обновление кэша поисковых запросов", this::updateSearchCache);
        menuBar.add(searchMenu);
        setJMenuBar(menuBar);

        // The journal that addMsg appends to; menu actions can only run once the window is shown,
        // after this assignment.
        log = new javax.swing.JTextArea();
        log.setEditable(false);
        getContentPane().add(new javax.swing.JScrollPane(log));
        // DISPOSE_ON_CLOSE makes windowClosed fire after disposal; the listener below uses that to
        // stop the crawl and close the pool.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("LorvaTor");
        setSize(800, 500);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                // Null until the search-cache item is chosen for the first time.
                if (cacheCrawl != null) {
                    cacheCrawl.interrupt();
                }
                // Runs after the interrupt request, which does not wait for the crawl thread to
                // end.
                BoneConnectionPool.close();
            }
        });
    }

    /**
     * Asks for the files of the step, one chooser a title, then runs it in ThreadVisualizer.
     * Nothing runs when a chooser is cancelled.
     */
    void runImport(ProcessType type, String... titles) throws Exception {
        List<File> files = Lists.newArrayList();
        for (String title : titles) {
            // A new chooser for each title, each starting in folders.getLingFolder(), so an
            // earlier choice does not carry over.
            JFileChooser chooser = new JFileChooser(folders.getLingFolder());
            chooser.setDialogTitle(title);
            if (type == ProcessType.OMON_SCRIPT) {
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                // Returning here also drops the files already picked. For example, cancelling the
                // third of the five cognema choosers imports nothing.
                return;
            }
            files.add(chooser.getSelectedFile());
        }
        ImportThread.Builder builder = new ImportThread.Builder(type).files(files);
        // Only the stimulus;reaction import asks this. Yes makes the builder cut links of
        // frequency 1. No, or closing the dialog, gives false.
        if (type == ProcessType.SR) {
            builder.cutNet(JOptionPane.showConfirmDialog(this, "Удалить связи с частотой 1?", "Сеть",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
        }
        if (type == ProcessType.COMPLEX_DISTRIBUTE_AREAS) {
            // Offers every LemType value with LEM preselected; the cast holds because only LemType
            // values are offered.
            GrammarQueries.LemType lemType = (GrammarQueries.LemType) JOptionPane.showInputDialog(this,
                    "Тип грамматики", "Распределение", JOptionPane.QUESTION_MESSAGE, null,
                    GrammarQueries.LemType.values(), GrammarQueries.LemType.LEM);
            // Null means the dialog was cancelled, so the import does not start.
            if (lemType == null) {
                return;
            }
            builder.lemType(lemType);
        }
        if (type == ProcessType.PCSG_FILL || type == ProcessType.TOKENIZE_PRIROTRA
                || type == ProcessType.COMPLEX_DISTRIBUTE_AREAS) {
            // Only these three steps get the GMaps instance of cdb; the others are built without
            // it.
            builder.gMaps(GMaps.getInstance(cdb));
        }
        ImportThread thread = builder.build(folders);
        new ThreadVisualizer(this, true, thread);
        // Journals the step and the thread's status, e.g. a line starting "AFFIX: ".
        addMsg(type + ": " + thread.getStatus());
    }

    /**
     * Asks the options of a modeling session after the given extra fields (label, component, ...):
     * the search mode (unless it is given), the range of derivation lengths and whether cognitive
     * rules are used. Each cognema gets its own area filter. Null when the user cancels.
     */
    SessionOptions askSessionOptions(SessionOptions.SearchMode searchMode, Object... extra) {
        JComboBox<SessionOptions.SearchMode> mode = new JComboBox<>(SessionOptions.SearchMode.values());
        JComboBox<SessionOptions.RangeRestriction> range = new JComboBox<>(SessionOptions.RangeRestriction.values());
        // Minimum starts at 1 and maximum at 3; each spinner accepts 1 to 20 on its own,
        // independently of the other.
        JSpinner min = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
        JSpinner max = new JSpinner(new SpinnerNumberModel(3, 1, 20, 1));
        JCheckBox cognRules = new JCheckBox("Когнитивные правила");
        // The caller's extra label and component pairs come first in the dialog.
        List<Object> fields = Lists.newArrayList(extra);
        // With a given mode the combo is only preset, not shown, so the result carries that mode.
        // evaluateModel passes UNKNOWN this way; runModeling passes null and lets the user pick.
        if (searchMode == null) {
            fields.addAll(Arrays.asList("Режим поиска", mode));
        } else {
            mode.setSelectedItem(searchMode);
        }
        fields.addAll(Arrays.asList("Ограничение длины", range, "Минимальная длина", min,
                "Максимальная длина", max, cognRules));
        // JOptionPane lays the array out one item per row, strings as labels and components as
        // themselves.
        if (JOptionPane.showConfirmDialog(this, fields.toArray(), "Параметры моделирования",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return null;
        }
        // The fifth argument is always null and the result-sign count is always the default; only
        // the other five values come from the dialog.
        return new SessionOptions((SessionOptions.SearchMode) mode.getSelectedItem(),
                (SessionOptions.RangeRestriction) range.getSelectedItem(), (Integer) min.getValue(),
                (Integer) max.getValue(), null, SessionOptions.DEFAULT_COUNT_OF_RESULT_SIGNS, cognRules.isSelected());
    }

    /**
     * Picks the cognemas by area and count and the session options, models them in a new session of
     * the temp folder and evaluates a regression model on the reports; tells whether the evaluation
     * was written.
     */
    void evaluateModel() throws Exception {
        // Built before the dialog because the area names offered come from its cognema views.
        CommonStructures structs = CommonStructures.create(cdb, CacheDB.forBing(cdb));
        List<String> areas = Lists.newArrayList(structs.getCognViews().getAreas().values());
        // Index 0 stands for no area filter, so only an index above 0 is mapped back to an area
        // below.
        areas.add(0, "Все области");
        JComboBox<String> area = new JComboBox<>(areas.toArray(new String[0]));
        // 1 to QueriesProvider.MAX_QUERIES_COUNT cognemas, 20 preselected.
        JSpinner count = new JSpinner(new SpinnerNumberModel(20, 1, QueriesProvider.MAX_QUERIES_COUNT, 1));
        // The mode is fixed to UNKNOWN, so the dialog shows area, count, length range, limits and
        // the rules box.
        SessionOptions opts = askSessionOptions(SessionOptions.SearchMode.UNKNOWN, "Область", area, "Число когнем", count);
        if (opts == null) {
            return;
        }
        ParamPrirotraFilter.Builder builder = new ParamPrirotraFilter.Builder().setMaxCount((Integer) count.getValue());
        if (area.getSelectedIndex() > 0) {
            // The shown name is turned back into an area through getArea; with "Все области" no
            // area is set.
            builder.setArea(structs.getCognViews().getArea((String) area.getSelectedItem()));
        }
        ParamPrirotraFilter filter = builder.build();
        List<ModelingQuery> queries = ModelEvalCycle.composeQueries(new QueriesProvider(structs.getCognViews()),
                filter, null, structs);
        // A null list is reported as having no cognemas to evaluate, and nothing else runs.
        if (queries == null) {
            MyFuncs.showMessage(this, "Нет когнем для оценки модели");
            return;
        }
        // Every run creates a new session in the temp folder.
        SessionContainer session = SessionContainer.createForNow(folders.getTempFolder());
        // The wait cursor covers the whole cycle. finally restores it even when fullCycle throws,
        // and that exception then reaches addItem's handler.
        MyFuncs.cursorWait(this);
        try {
            // The filter's text is passed with the queries, and the two flags are fixed at false
            // and true. The boolean result only picks the message, which always ends with the
            // session.
            String msg = (ModelEvalCycle.fullCycle(queries, structs, opts, session, filter.toString(), false, true)
                    ? "Оценка модели записана: " : "Оценка модели не получена: ") + session;
            addMsg(msg);
            MyFuncs.showMessage(this, msg);
        } finally {
            MyFuncs.cursorDefault(this);
        }
    }

    /**
     * The cognemas chosen in "Выбор когнем", by key.
     */
    Map<Integer, Cognema_Tokenized> activeCns = Maps.newHashMap();

    void selectCognemas() throws Exception {
        SelectDBPrirotra dialog = new SelectDBPrirotra(this, true, new PrirotraFactory(cdb), activeCns.keySet());
        dialog.visualize();
        // Replaces the whole map with the dialog's result, so a cognema removed in the dialog is
        // dropped here too; the dialog was given the keys of the current choice.
        activeCns = dialog.getActiveCns();
        addMsg("Выбрано когнем: " + activeCns.size());
    }

    /**
     * Tokenizes the chosen cognemas and stores them; the chosen set then holds the tokenized ones.
     */
    void autoProcess() throws Exception {
        // Works on activeCns as it stands; with nothing chosen the thread gets an empty map.
        AutoProcessThr<Cognema_Tokenized> thread = new AutoProcessThr<>(GMaps.getInstance(cdb), activeCns, cdb);
        new ThreadVisualizer(this, true, thread);
        // join waits for the thread to end, so getProcessed is complete before it is stored.
        thread.join();
        // Written to the database first, then merged into the choice. putAll replaces entries with
        // the same key and keeps the cognemas the thread did not return.
        new PrirotraFactory(cdb).update(thread.getProcessed());
        activeCns.putAll(thread.getProcessed());
        addMsg("Обработано когнем: " + thread.getProcessed().size());
    }

    /**
     * Models the chosen cognemas in a new session of the temp folder and shows the results.
     */
    void runModeling() throws Exception {
        // Null mode: the user picks the search mode in the dialog.
        SessionOptions options = askSessionOptions(null);
        if (options == null) {
            return;
        }
        // The wait cursor covers only the preparation; the results window opens after it is
        // restored.
        MyFuncs.cursorWait(this);
        CommonStructures structs;
        List<ModelingQuery> queries;
        SessionContainer session;
        try {
            structs = CommonStructures.create(cdb, CacheDB.forBing(cdb));
            queries = ModelingQuery.create(activeCns.values(), null, structs.getCognViews());
            session = SessionContainer.createForNow(folders.getTempFolder());
            // Runs the modeler over the queries inside the new session, labelled as built from the
            // chosen cognemas.
            ModelEvalCycle.preprocessQueriesByModeler(queries, options, structs, session, false, "Выбранные когнемы");
        } finally {
            MyFuncs.cursorDefault(this);
        }
        // One ModelingData per query, in query order, for the results window.
        List<ModelingData> data = Lists.newArrayList();
        for (ModelingQuery query : queries) {
            data.add(ModelingData.create(query));
        }
        addMsg("Моделирование: " + session.getSessionFolder());
        new ResultsFrame(options, data, structs.getCognViews().getMethods(), structs);
    }

    /**
     * Kept so the same menu item can stop the crawl and windowClosed can interrupt it; the field
     * stays set after the thread ends.
     */
    private CrawlThread cacheCrawl;

    /**
     * Requests the document counts of the queued search requests (ir_stats rows with docs_count < 0)
     * until the item is chosen again.
     */
    void updateSearchCache() throws SQLException {
        // A live crawl turns the item into a stop switch; a finished crawl, or none yet, lets a
        // new one start.
        if (cacheCrawl != null && cacheCrawl.isAlive()) {
            cacheCrawl.interrupt();
            addMsg("Обновление кэша поисковых запросов остановлено.");
            return;
        }
        // Its own connection: the crawl reads ir_stats from its own threads.
        cacheCrawl = CrawlThread.createToUpdateBingCache(ContentDBFunc.createForWork(), 1000);
        cacheCrawl.start();
        addMsg("Обновление кэша поисковых запросов запущено (повторный выбор пункта его остановит).");
    }

    /**
     * Target of addMsg, assigned in initComponents.
     */
    private javax.swing.JTextArea log;
}
