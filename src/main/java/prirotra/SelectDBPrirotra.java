/*
 * Shows the prirotra read from a PrirotraViews in two tables, the ones not chosen and the ones
 * chosen, and hands the chosen ones back to the caller. The set of selected keys is the shared
 * state. The popup menu actions add or remove the keys of the highlighted rows, and every change
 * rebuilds both tables from the current cns map. The checkboxes pick which view initTables reads
 * into cns. The OK button only hides the dialog, so the caller reads getActiveCns afterwards.
 */
package prirotra;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries;

import dordeTra.TableColumnData;
import dordeTra.TableFiller;
import dordeTra.TableFunctions;

import utils.MyFuncs;

/**
 * Диалог для выбора коллекции дисаномалий из базы данных.
 * Дисаномалии читаются через объект cognViews: либо токенизованные
 * (лемматизированные или нет), либо все без токенизации.
 */
public class SelectDBPrirotra extends JDialog {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SelectDBPrirotra.class);

    /**
     * Source and selection tables are filled through the same column and type lists, so a row
     * moves between them unchanged.
     */
    private TableFiller sourceFiller;
    private TableFiller selectFiller;
    /**
     * Prirotra of the current view, keyed by cognem key and replaced whenever a checkbox reloads
     * the data.
     */
    private Map<Integer, Cognema_Tokenized> cns;
    private PrirotraViews cognViews;
    /**
     * Holds cognem keys, not objects, so a selection survives when a checkbox reloads cns from
     * another view.
     */
    private Collection<Integer> selected;

    /**
     * Возвращает выбранные когнемы
     */
    public HashMap<Integer, Cognema_Tokenized> getActiveCns() {
        HashMap<Integer, Cognema_Tokenized> res = Maps.newHashMap();
        // Only prirotra present in the current cns are returned. A selected key that the current
        // view lacks is left out of the result but stays in selected.
        for (Cognema_Tokenized full : cns.values()) {
        	if (selected.contains(full.getKey())) {
        		res.put(full.getKey(), full);
        	}
        }
        return res;
    }

    private void initTables() {
        MyFuncs.cursorWait(this);

        // The lemmatized checkbox is read only when tokenization is on. Otherwise the untokenized
        // readPrirotra view is used whatever that box shows.
        if (cbxTokenized.isSelected()) {
            GrammarQueries.LemType lemType = cbxLemmatized.isSelected() ?
                    GrammarQueries.LemType.LEM : GrammarQueries.LemType.RAW;
            // Each call replaces cns entirely; fillTables below then regroups the new map by the
            // unchanged selected keys.
            cns = cognViews.getTokenized(lemType);
        } else {
            cns = cognViews.readPrirotra();
        }
        fillTables();

        MyFuncs.cursorDefault(this);
    }

    /**
     * @param parent - родитель
     * @param modal - модальность
     * @param cognViews - ридер всех представлений когнем из бд
     * @param activeKeys - начальные ключи отобранных дисаномалий
     * @throws SQLException
     */
    public SelectDBPrirotra(Frame parent, boolean modal, PrirotraViews cognViews,
            Collection<Integer> activeKeys) throws SQLException {
        super(parent, modal);

        // Components must exist before the fillers, because the fillers are built around
        // sourceTable and selectTable.
        initComponents();
        initDataFillers();

        // cognViews and selected must be set before initTables. It reads the views, and fillTables
        // checks every row against selected.
        this.cognViews = cognViews;
        // The initial keys are copied into a new set, so later moves do not change the caller's
        // collection.
        this.selected = Sets.newHashSet(activeKeys);

        initTables();
    }

    public void visualize() {
        // For a modal dialog this call blocks until the dialog is hidden, for example by the OK
        // button.
        this.setVisible(true);
    }

    /**
     * инициализация таблиц
     */
    private void initDataFillers() {
        // инициализация таблицы, данные о дисаномалиях в таблице базы данных
        ArrayList<Object> arrTypes = Lists.newArrayList();
        // One sample value per row slot, seven in all, matching the Object[7] rows built in
        // fillTables. Slot 6 holds the integer cognem key.
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        arrTypes.add("");
        arrTypes.add("");
        arrTypes.add(true);
        arrTypes.add("");
        arrTypes.add(0);

        List<TableColumnData> arrCols = Lists.newArrayList();
        // Only slots 0 to 5 get a column description. The key in slot 6 has no entry here, but the
        // move methods read it from model column 6.
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Знак", 60, 60, 1, false));
        arrCols.add(new TableColumnData("Формула смысла", 150, 300, 2, true));
        arrCols.add(new TableColumnData("Способ", 100, 150, 3, true));
        arrCols.add(new TableColumnData("Рецепт", 50, 50, 4, false));
        arrCols.add(new TableColumnData("Область", 100, 150, 5, true));
        sourceFiller = new TableFiller(arrCols, arrTypes, sourceTable, true);
        selectFiller = new TableFiller(arrCols, arrTypes, selectTable, true);
    }

    //*****************************************************************************
    private void initComponents() {

        selectMenu = new JPopupMenu();
        moveToSelected = new JMenuItem();
        selectToMoveAll = new JMenuItem();
        deselectToMoveAll = new JMenuItem();
        unselectMenu = new JPopupMenu();
        moveToSource = new JMenuItem();
        selectToUnMoveAll = new JMenuItem();
        deselectToUnMoveAll = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        sourceTable = new JTable();
        jScrollPane2 = new JScrollPane();
        selectTable = new JTable();
        btnOk = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        cbxTokenized = new JCheckBox();
        cbxLemmatized = new JCheckBox();

        moveToSelected.setText("Выбрать");
        moveToSelected.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                moveToSelectedActionPerformed(evt);
            }
        });
        selectMenu.add(moveToSelected);

        selectToMoveAll.setText("Выделить все");
        // Highlights every row of the source table so that the next "Выбрать" moves all of them.
        selectToMoveAll.addActionListener(evt -> sourceTable.selectAll());
        selectMenu.add(selectToMoveAll);

        deselectToMoveAll.setText("Убрать выделение");
        deselectToMoveAll.addActionListener(evt -> sourceTable.clearSelection());
        selectMenu.add(deselectToMoveAll);

        moveToSource.setText("Убрать");
        moveToSource.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                moveToSourceActionPerformed(evt);
            }
        });
        unselectMenu.add(moveToSource);

        selectToUnMoveAll.setText("Выделить все");
        selectToUnMoveAll.addActionListener(evt -> selectTable.selectAll());
        unselectMenu.add(selectToUnMoveAll);

        deselectToUnMoveAll.setText("Убрать выделение");
        deselectToUnMoveAll.addActionListener(evt -> selectTable.clearSelection());
        unselectMenu.add(deselectToUnMoveAll);

        // Closing by the window button disposes the dialog, while OK only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Выбор когнем для обработки");

        sourceTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        sourceTable.setToolTipText("Не выбранные фигуры знания");
        sourceTable.setComponentPopupMenu(selectMenu);
        sourceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(sourceTable);

        selectTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        selectTable.setComponentPopupMenu(unselectMenu);
        jScrollPane2.setViewportView(selectTable);

        btnOk.setText("Ок");
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        jLabel1.setText("Когнемы в базе данных");

        jLabel2.setText("Выбранные для работы когнемы");

        // Both boxes start checked, so the first load in the constructor reads the lemmatized
        // tokenized view.
        cbxTokenized.setSelected(true);
        cbxTokenized.setText("Проведена токенизация");
        cbxTokenized.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cbxTokenizedActionPerformed(evt);
            }
        });

        cbxLemmatized.setSelected(true);
        cbxLemmatized.setText("Лемматизированы");
        cbxLemmatized.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cbxLemmatizedActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 731, Short.MAX_VALUE).addComponent(jScrollPane2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 731, Short.MAX_VALUE).addComponent(btnOk, Alignment.TRAILING).addGroup(layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(ComponentPlacement.RELATED, 342, Short.MAX_VALUE).addComponent(cbxTokenized).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(cbxLemmatized)).addComponent(jLabel2)).addContainerGap())
        );
        // The upper table keeps a fixed height of 244. Only the lower table grows with the window,
        // from 269 up.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabel1).addComponent(cbxLemmatized).addComponent(cbxTokenized)).addPreferredGap(ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jLabel2).addGap(8, 8, 8).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    private void fillTables() {

        // The cursor is already set to wait when this is called from initTables. It is reset here,
        // then reset again by the caller.
        MyFuncs.cursorWait(this);

        ArrayList<Object[]> data = Lists.newArrayList();
        ArrayList<Object[]> selData = Lists.newArrayList();

        // Numbering runs over all prirotra, so each one keeps its number in either table. With
        // three prirotra and the second selected, the source table shows 1 and 3 and the selection
        // shows 2. Order follows cns.values().
        int index = 1;
        for (Cognema_Tokenized cogn : cns.values()) {
            Object[] row = new Object[7];
            row[0] = index;
            row[1] = cogn.getSign();
            row[2] = cogn.getSense();
            // The method column shows the name looked up from the method key, not the key itself.
            row[3] = cognViews.getMethod(cogn.getMethod());
            row[4] = cogn.isReceipt();
            row[5] = cogn.getAreas();
            // The key goes into slot 6 so that the move methods can map highlighted rows back to
            // prirotra.
            row[6] = cogn.getKey();
            if (selected.contains(cogn.getKey())) {
                selData.add(row);
            } else {
                data.add(row);
            }
            ++index;
        }
        // Both tables are refilled in full on every change, so any row highlighting is lost after
        // a move or reload.
        sourceFiller.fillTable(data);
        selectFiller.fillTable(selData);

        MyFuncs.cursorDefault(this);
    }

    /**
     * Переместить данные из таблицы базы данных в таблицу выбора
     */
    private void moveToSelected() {
        // Keys of the highlighted source rows are added. A key already in the set is ignored, so
        // repeating a move changes nothing.
        selected.addAll(TableFunctions.getSelectedModelNumbers(sourceTable, 6));
        fillTables();
    }

    private void moveToSource() {
        // Removing the keys puts those rows back into the source table on the refill below.
        selected.removeAll(TableFunctions.getSelectedModelNumbers(selectTable, 6));
        fillTables();

    }

    private void moveToSelectedActionPerformed(ActionEvent evt) {
        moveToSelected();
    }

    private void moveToSourceActionPerformed(ActionEvent evt) {
        moveToSource();
    }

    private void btnOkActionPerformed(ActionEvent evt) {
        // Hiding rather than disposing leaves cns and selected in place for getActiveCns.
        this.setVisible(false);
    }

    private void cbxLemmatizedActionPerformed(ActionEvent evt) {
        // An untokenized view ignores lemmatization, so toggling this box then needs no reload.
        if (cbxTokenized.isSelected()) {
            initTables();
        }
    }

    private void cbxTokenizedActionPerformed(ActionEvent evt) {
        // Any change of this box switches between the tokenized and untokenized views, so the data
        // is always reloaded.
        initTables();
    }

    //переменные
    private JButton btnOk;
    private JCheckBox cbxLemmatized;
    private JCheckBox cbxTokenized;
    private JMenuItem deselectToMoveAll;
    private JMenuItem deselectToUnMoveAll;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JMenuItem moveToSelected;
    private JMenuItem moveToSource;
    private JPopupMenu selectMenu;
    private JTable selectTable;
    private JMenuItem selectToMoveAll;
    private JMenuItem selectToUnMoveAll;
    private JTable sourceTable;
    private JPopupMenu unselectMenu;
}
