/*
 * A dialog for editing the set of full homonyms of one lemma before they are written to the
 * database. An OmonimsData object built from the lemma and the LemDataFunc connection holds the
 * labels and their types; the dialog shows the lemma's word forms in one table and the numbered
 * labels with their types in another. Adding a label, or toggling removal of a selected one, goes
 * through OmonimsData and is followed by a refill of the labels table from it. The process button
 * passes the collected state to OmonimsData.fixOmonims, reports any SQLException, and hides the
 * dialog.
 */
package garnoRix;

import com.google.common.collect.Lists;

import dbPackage.LemDataFunc;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import ralraDex.BasicEditClass;
import ralraDex.Lemma_Full;
import ralraDex.WF;

import dordeTra.TableColumnData;
import dordeTra.TableFiller;

import utils.MyFuncs;

public class EditFullOmonims extends JDialog {
    
	/**
	 * Filler for the word-form table; it is created in initFillers, so it exists only after the
	 * tables have been built.
	 */
	TableFiller tableWFsFiller;
	TableFiller tableLabelsFiller;
	/**
	 * Single source of the labels and types; both tables are redrawn from it, never edited
	 * directly.
	 */
	OmonimsData omonData;
	/**
	 * Kept for btnProcessActionPerformed, which passes it to fixOmonims.
	 */
	LemDataFunc ldb;
	
	/**
	 * Builds both fillers on top of the tables from initComponents, so it has to run after that
	 * method.
	 */
	private void initFillers() {
		ArrayList<TableColumnData> arrCols = Lists.newArrayList();
		// The "№" column holds a 1-based position into the OmonimsData lists;
		// btnRemoveOmonActionPerformed reads it back to find the entry to remove.
		arrCols.add(new TableColumnData("№", 30, 0, false));
		arrCols.add(new TableColumnData("Тип", 100, 1, false));
		arrCols.add(new TableColumnData("Релятор", 100, 2, true));
		// arrTypes holds one entry per column, in the same order and count as arrCols: three here,
		// for number, type and label.
		ArrayList<Object> arrTypes = Lists.newArrayList();
		arrTypes.add(new Integer(0));
		arrTypes.add("");
		arrTypes.add("");
		tableLabelsFiller = new TableFiller(arrCols, arrTypes, tableLabels);

		// The word-form table has a single column, so its type list also has a single entry.
		arrCols = Lists.newArrayList();
		arrCols.add(new TableColumnData("Словоформа", 100, 0, true));
		arrTypes = Lists.newArrayList();
		arrTypes.add("");
		tableWFsFiller = new TableFiller(arrCols, arrTypes, tableWFs);
	}
	
	/**
	 * Lists every word form name of the lemma in OmonimsData's base, one row per form, in the base
	 * list's order.
	 */
	private void fillWFs() {
		BasicEditClass base = omonData.getBase();
		ArrayList<Object[]> arrData = Lists.newArrayListWithCapacity(base.getArrWFs().size());
		for (WF wf : base.getArrWFs()) {
			Object[] vct = new Object[1];
			vct[0] = wf.getName();
			arrData.add(vct);
		}
		tableWFsFiller.fillTable(arrData);
	}

	/**
	 * Rebuilds the whole labels table from OmonimsData, and each change to the labels calls it
	 * afterwards.
	 */
	private void fillLabels() {
		ArrayList<Object[]> arrData = Lists.newArrayList();
		ArrayList<String>arrLabels = omonData.getLabels();
		ArrayList<OmonimsData.OMON_TYPE>arrTypes = omonData.getTypes();
		// i indexes both lists at once, which relies on getTypes having at least as many entries
		// as getLabels.
		int i = 0;
		for(String label: arrLabels) {
			Object[] vct = new Object[3];
			// Shown as 1-based, so the first label gets "1"; removal later subtracts 1 to get back
			// to the list index.
			vct[0] = i + 1;
			vct[1] = arrTypes.get(i).toString();
			vct[2] = label;
			arrData.add(vct);
			i++;
		}
		tableLabelsFiller.fillTable(arrData);
	}
	
    /**
     * The order of calls matters: components first, then fillers on those components, then
     * OmonimsData, and only then the two table fills that read from it.
     */
    public EditFullOmonims(Dialog parent, boolean modal, Lemma_Full base, LemDataFunc ldb) {
        super(parent, modal);
        initComponents();
        MyFuncs.setLocationCenter(this);
        initFillers();
        this.ldb = ldb;
        omonData = new OmonimsData(ldb, base);
        edBase.setText(base.getName());
        // The lemma name is only shown for reference; the user cannot change it here.
        edBase.setEditable(false);
        fillWFs();
        fillLabels();
    }

    private void initComponents() {

		jPanel1 = new JPanel();
		edNewLabel = new JTextField();
		btnAdd = new JButton();
		btnRemoveOmon = new JButton();
		btnProcess = new JButton();
		jPanel2 = new JPanel();
		jLabel1 = new JLabel();
		edBase = new JTextField();
		jScrollPane1 = new JScrollPane();
		tableWFs = new JTable();
		jLabel2 = new JLabel();
		jScrollPane2 = new JScrollPane();
		tableLabels = new JTable();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Создание полных омонимов");

		jPanel1.setBackground(new Color(204, 204, 255));

		edNewLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				edNewLabelActionPerformed(evt);
			}
		});

		btnAdd.setText("Добавить");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAddActionPerformed(evt);
			}
		});

		btnRemoveOmon.setText("Удалить омоним");
		btnRemoveOmon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRemoveOmonActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								jPanel1Layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(btnAdd,
												GroupLayout.DEFAULT_SIZE, 209,
												Short.MAX_VALUE)
										.addComponent(edNewLabel,
												GroupLayout.DEFAULT_SIZE, 209,
												Short.MAX_VALUE)
										.addComponent(btnRemoveOmon,
												GroupLayout.DEFAULT_SIZE, 209,
												Short.MAX_VALUE))
						.addContainerGap()));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addGap(31, 31, 31)
										.addComponent(
												edNewLabel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnAdd)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnRemoveOmon)
										.addContainerGap(159, Short.MAX_VALUE)));

		btnProcess.setText("Обработать");
		btnProcess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnProcessActionPerformed(evt);
			}
		});

		jPanel2.setBackground(new Color(204, 204, 255));

		jLabel1.setText("Лемма");

		tableWFs.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		jScrollPane1.setViewportView(tableWFs);

		jLabel2.setText("Омонимы");

		tableLabels.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		tableLabels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableLabels.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				tableLabelsMouseClicked(evt);
			}
		});
		jScrollPane2.setViewportView(tableLabels);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						jPanel2Layout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										jPanel2Layout
												.createParallelGroup(
														GroupLayout.Alignment.TRAILING,
														false)
												.addComponent(
														edBase,
														GroupLayout.Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE,
														98, Short.MAX_VALUE)
												.addComponent(
														jLabel1,
														GroupLayout.Alignment.LEADING)
												.addComponent(
														jScrollPane1,
														GroupLayout.Alignment.LEADING,
														GroupLayout.PREFERRED_SIZE,
														204,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										jPanel2Layout
												.createParallelGroup(
														GroupLayout.Alignment.LEADING)
												.addComponent(jLabel2)
												.addComponent(
														jScrollPane2,
														GroupLayout.DEFAULT_SIZE,
														212, Short.MAX_VALUE))
								.addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel2Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel2Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)
														.addComponent(jLabel2))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel2Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																jPanel2Layout
																		.createSequentialGroup()
																		.addComponent(
																				edBase,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jScrollPane1,
																				GroupLayout.PREFERRED_SIZE,
																				275,
																				GroupLayout.PREFERRED_SIZE))
														.addComponent(
																jScrollPane2,
																GroupLayout.DEFAULT_SIZE,
																301,
																Short.MAX_VALUE))
										.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jPanel2,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout.createParallelGroup(
														GroupLayout.Alignment.LEADING)
														.addComponent(
																jPanel1,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																btnProcess))
										.addContainerGap()));
		layout.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout.createParallelGroup(
														GroupLayout.Alignment.LEADING)
														.addComponent(
																jPanel2,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addGroup(
																layout.createSequentialGroup()
																		.addComponent(
																				jPanel1,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				btnProcess)))));
		pack();
	}
    
	/**
	 * The trimmed text is handed to OmonimsData; the field is cleared and the table refreshed only
	 * when addLabel reports success, so a rejected label stays in the field for correction.
	 */
	private void btnAddActionPerformed(ActionEvent evt) {
		String newLabel = edNewLabel.getText().trim();
		if(omonData.addLabel(newLabel)) {
			edNewLabel.setText("");
			fillLabels();
		}
	}

	/**
	 * Fires when Enter is pressed in the field: blank or all-space input disables the add button,
	 * while other input is written back trimmed and enables it.
	 */
	private void edNewLabelActionPerformed(ActionEvent evt) {
		String sVal = edNewLabel.getText().trim();
		if(sVal.compareTo("") == 0)
			btnAdd.setEnabled(false);
		else {
			btnAdd.setEnabled(true);
			edNewLabel.setText(sVal);
		}
	}

	/**
	 * Acts only when exactly one row is selected. The list index comes from the "№" column rather
	 * than from the row number, for example a row showing 3 gives index 2. The table is refreshed
	 * only if removeOmon reports a change.
	 */
	private void btnRemoveOmonActionPerformed(ActionEvent evt) {
		if(tableLabels.getSelectedRows().length == 1) {
			int row = tableLabels.getSelectedRow();
			int arrIndex = Integer.valueOf(tableLabels.getValueAt(row,0).toString())-1;
			if(omonData.removeOmon(arrIndex))
				fillLabels();
		}
	}

	/**
	 * The dialog is hidden whether or not fixOmonims succeeds; on an SQLException the user sees
	 * its text first.
	 */
	private void btnProcessActionPerformed(ActionEvent evt) {
		try {
			omonData.fixOmonims(ldb);
		} catch (SQLException ex) {
			MyFuncs.showMessage(this, ex.toString());
		}
	    setVisible(false);
	}

	/**
	 * Keeps the remove button in step with the selection: enabled only while a row is selected.
	 * Its caption offers to undo the removal when that entry's type is TO_DELETE, and to remove
	 * otherwise.
	 */
	private void tableLabelsMouseClicked(MouseEvent evt) {
		int selIndex = tableLabels.getSelectedRow();
		if(selIndex >= 0) {
			ArrayList<OmonimsData.OMON_TYPE>arrTypes = omonData.getTypes();
			btnRemoveOmon.setEnabled(true);
			// The bounds check against the types list keeps a selected row without a matching type
			// from causing an index error; in that case the caption is left unchanged.
			if(selIndex < arrTypes.size()) {
				if(arrTypes.get(selIndex) == OmonimsData.OMON_TYPE.TO_DELETE)
					btnRemoveOmon.setText("Отменить удаление");
				else 
					btnRemoveOmon.setText("Удалить омоним");
			}
		} else
			btnRemoveOmon.setEnabled(false);
	}
    
	private JButton btnAdd;
	private JButton btnProcess;
	private JButton btnRemoveOmon;
	private JTextField edBase;
	private JTextField edNewLabel;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JTable tableLabels;
	private JTable tableWFs;
}
