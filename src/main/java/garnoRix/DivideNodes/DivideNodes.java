/*
 * A Swing dialog in which the user attaches free connections, listed with their counts in the
 * right table, to word forms listed in the left table, and detaches them again. All state lives in
 * a DivideNodesData object; the dialog and its parent observe it, and each notification makes
 * update() rebuild both tables and restore the word-form selection. Clicks and Enter presses call
 * updateSelectedIndex, which turns the table selection into wfIndex, connIndex and freeConnIndex.
 * The buttons pass those indices and a count from a text field to moveConnToWF or freeConnFromWF,
 * and Save calls fixToDB and then closes the dialog.
 */
package garnoRix.DivideNodes;

import com.google.common.base.MoreObjects;

import dbPackage.ContentDBFunc;
import dbPackage.LemDataFunc;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import garnoRix.EditWeb;

import ralraDex.Connection_String;
import ralraDex.WF_Lem_inside;
import ralraDex.wfWithConns;

import dordeTra.TableColumnData;
import dordeTra.TableFiller;

import utils.MyFuncs;

public class DivideNodes extends javax.swing.JDialog implements Observer {

    /**
     * Built in initFillers over tables that initComponents creates, so initComponents must run
     * first; update() uses both fillers whenever data changes.
     */
    TableFiller tableConnsFiller;
    TableFiller tableNodesFiller;
    DivideNodesData data;

    /**
     * Zero-based index into data.getWFs() of the word form owning the selected node row, or -1
     * when the nodes table has no single selected row.
     */
    int wfIndex;
    /**
     * Zero-based position of the selected connection within that word form's getArrConns(), or -1
     * when a word-form row, or nothing, is selected.
     */
    int connIndex;
    /**
     * Zero-based indices into data.getConns(), one per selected row of the connections table;
     * updateSelectedIndex rebuilds the list on each call.
     */
    ArrayList<Integer> freeConnIndex;

    LemDataFunc ldb;
    
    /**
     * Each type list lines up by position with the row arrays built later: Integer, String,
     * Integer for updateTableConns and five Strings for updateTableNodes. Adding or removing a
     * column means changing the types, the columns and the row builder together.
     */
    private void initFillers() {
    	// ------------ Conn (жестко привязаны к дата)  ---------
    	ArrayList<Object> arrTypes = com.google.common.collect.Lists.newArrayList();
    	arrTypes.add(new Integer(0));
    	arrTypes.add(new String());
    	arrTypes.add(new Integer(0));

    	ArrayList<TableColumnData> arrCols = com.google.common.collect.Lists.newArrayList();
    	
    	arrCols.add(new TableColumnData("№", 40, 40, 0, false));
    	arrCols.add(new TableColumnData("Связь", 300, 300, 1, true));
    	arrCols.add(new TableColumnData("Число", 30, 100, 2, false));

    	tableConnsFiller = new TableFiller(arrCols, arrTypes, tableConns, false);

    	// Nodes (жестко привязаны к дата)

    	arrTypes = com.google.common.collect.Lists.newArrayList();
    	arrTypes.add(new String());
    	arrTypes.add(new String());
    	arrTypes.add(new String());
    	arrTypes.add(new String());
    	arrTypes.add(new String());
	
    	arrCols = com.google.common.collect.Lists.newArrayList();
    	arrCols.add(new TableColumnData("№", 40, 40, 0, false));
    	arrCols.add(new TableColumnData("Словоформа", 100, 100, 1, false));
    	arrCols.add(new TableColumnData("Лемма", 100, 100, 2, false));
    	arrCols.add(new TableColumnData("Релятор", 100, 100, 3, false));
    	arrCols.add(new TableColumnData("Связь", 200, 200, 4, true));

    	tableNodesFiller = new TableFiller(arrCols, arrTypes, tableNodes, false);
    }
    
    /**
     * Flattens the word forms into one list of rows. Each word form gets a row numbered "k",
     * followed by one row per attached connection numbered "k.m", with only the connection column
     * filled. For example, word form 1 with two connections and word form 2 with none give the
     * rows "1", "1.1", "1.2", "2".
     */
    private void updateTableNodes() {

    	List<Object[]> arrData = com.google.common.collect.Lists.newArrayList();
    	List<wfWithConns> arrWFs = data.getWFs();

    	int wfPos = 0;
    	for (wfWithConns wfc : arrWFs) {

    		Object[] row = new Object[5];
    		row[0] = String.valueOf(wfPos + 1);

    		String wfName = wfc.getName();
    		String baseName = wfc.getLemma().getName();
    		String label = wfc.getLemma().getLabel();
    		String connName = "";
    		row[1] = wfName;
    		row[2] = baseName;
    		row[3] = label;
    		row[4] = connName;
    		arrData.add(row);

    		// Записи для связей
		
    		int connPos = 0;
    		for (Connection_String conn : wfc.getArrConns()) {
    			row = new Object[5];
    			// updateSelectedIndex and isConnSelected parse this "k.m" label back into indices,
    			// so its format must not change.
    			row[0] = String.valueOf(wfPos + 1) + "." + String.valueOf(connPos + 1);

    			wfName = "";
    			baseName = "";
    			label = "";
    			connName = conn.toString();
			
    			row[1] = wfName;
    			row[2] = baseName;
    			row[3] = label;
    			row[4] = connName;
    			arrData.add(row);

    			connPos++;
    		}

    		wfPos++;
    	}

    	tableNodesFiller.fillTable(arrData);
    }
    
    /**
     * Column 0 holds the 1-based position as an Integer, and updateSelectedIndex uses it to index
     * back into data.getConns(). The order of rows must therefore match the order of that list.
     */
    private void updateTableConns() {
    	List<Object[]> arrData = com.google.common.collect.Lists.newArrayList();
    	List<Connection_String> arrConns = data.getConns();
    	data.getWFs().get(0).getName();

    	int i = 0;
    	for (Connection_String conn : arrConns) {
    		Object[] row = new Object[3];
    		row[0] = (i + 1);
		
    		String connName = conn.toString();
    		row[1] = connName;
    		row[2] = conn.freq;
		
    		arrData.add(row);
    		i++;
    	}

    	tableConnsFiller.fillTable(arrData);
    }
    
    /**
     * initComponents must create the tables before initFillers wraps them. freeConnIndex is
     * created before the observers are added because update() and updateSelectedIndex clear and
     * read it. Both this dialog and the parent are registered before data.signalChanges runs.
     */
    public DivideNodes(EditWeb parent, boolean modal, 
    		ArrayList<WF_Lem_inside> arrWFs, ContentDBFunc cdb, File divideNodesFolder) {
    	super(parent, modal);
    	initComponents();

    	initFillers();

    	freeConnIndex = com.google.common.collect.Lists.newArrayList();

    	tableConns.setDragEnabled(true);

    	tableConns.setDragEnabled(true);

    	ldb = cdb.lem();
    	data = new DivideNodesData(arrWFs, cdb, divideNodesFolder);

    	data.addObserver(this);
    	data.addObserver(parent);
    	data.signalChanges();

    	// Если свободная связь только одна, она выбирается сразу
		
    	List<Connection_String> cons = data.getConns();

    	// With exactly one free connection, selecting everything selects that single row.
    	// updateSelectedIndex then sets freeConnIndex to [0], and the field is filled with its
    	// full count so that Set moves all of it by default.
    	if (cons.size() == 1) {
		
    		tableConns.selectAll();
    		updateSelectedIndex();

    		int fullCount = cons.get(freeConnIndex.get(0)).freq;
    		tfSetFreq.setText(String.valueOf(fullCount));
    		tfSetFreq.setEnabled(true);
		btnSet.setEnabled(true);
    	}
	else {
	    	// With zero or several free connections, button and field states follow whatever is
	    	// selected, which is normally nothing at this point.
	    	updateSelectedIndex();
    	}
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tableNodes = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        tableConns = new javax.swing.JTable();
        btnSet = new javax.swing.JButton();
        btnUndo = new javax.swing.JButton();
        tfSetFreq = new javax.swing.JTextField();
        tfUndoFreq = new javax.swing.JTextField();
        btnSave = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Обработка неопределенных связей");

        tableNodes.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tableNodes.setDragEnabled(true);
        tableNodes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tableNodes.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableNodesMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tableNodes);

        tableConns.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tableConns.setDragEnabled(true);
        tableConns.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableConnsMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(tableConns);

        btnSet.setText("<<");
        btnSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSetActionPerformed(evt);
            }
        });

        btnUndo.setText(">>");
        btnUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUndoActionPerformed(evt);
            }
        });

        tfSetFreq.setText("0");
        tfSetFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfSetFreqActionPerformed(evt);
            }
        });

        tfUndoFreq.setText("0");
        tfUndoFreq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfUndoFreqActionPerformed(evt);
            }
        });

        btnSave.setText("Сохранить");
        btnSave.setName("btnSave"); // NOI18N
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 486, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(btnUndo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(btnSet, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addComponent(tfUndoFreq, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                            .addComponent(tfSetFreq, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 474, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnSave)
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(55, 55, 55)
                        .addComponent(tfSetFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSet)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(tfUndoFreq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(btnUndo))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(btnSave)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(40, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * With one free connection selected, the count comes from tfSetFreq; when MyFuncs.toInt yields
     * null it is 0, and only a positive count is passed on. For example, the text "3" calls
     * moveConnToWF(wfIndex, [i], 3). With several selected, the field is ignored and -1 is passed
     * as the count.
     */
    private void btnSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSetActionPerformed

    	if ((wfIndex != -1) && (freeConnIndex.size() > 0)) {
    		int freq = 0;
    		if (freeConnIndex.size() == 1) {
    			freq = MoreObjects.firstNonNull(MyFuncs.toInt(tfSetFreq.getText()), 0);
		
    			if (freq > 0) {
    				data.moveConnToWF(wfIndex, freeConnIndex, freq);
			}
    		}

    		else {
    			freq = -1;
    			data.moveConnToWF(wfIndex, freeConnIndex, freq);
    		}
    	}
    }//GEN-LAST:event_btnSetActionPerformed

    /**
     * Pressing Enter turns the undo button off in both branches, then updateSelectedIndex sets it
     * again from the current selection, so the typed number does not decide the final state.
     */
    private void tfUndoFreqActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfUndoFreqActionPerformed

    	if (MoreObjects.firstNonNull(MyFuncs.toInt(tfUndoFreq.getText()), 0) == 0) {
    		btnUndo.setEnabled(false);
    	}
	
    	else {
    		btnUndo.setEnabled(false);
    	}

    	updateSelectedIndex();
    }//GEN-LAST:event_tfUndoFreqActionPerformed

    /**
     * Parses the label in column 0 of the selected node row. For example, "2.3" gives wfIndex 1
     * and connIndex 2, while "2" gives wfIndex 1 and connIndex -1. A multi-row or empty node
     * selection resets both to -1. The Set controls need a word form plus at least one free
     * connection, and the Undo controls need an attached-connection row.
     */
    private void updateSelectedIndex() {

    	if (tableNodes.getSelectedRowCount() == 1) {

    		int pos = tableNodes.getSelectedRow();
    		String sVal = tableNodes.getValueAt(pos, 0).toString();
		
    		int point = sVal.indexOf(".");
    		if (point == -1) {
    			// Не связь, а узел
			
    			wfIndex = Integer.valueOf(sVal) - 1;
    			connIndex = -1;
    		}
    		else {
			// Связь
			
    			wfIndex = Integer.valueOf(sVal.substring(0, point)) - 1;
    			connIndex = Integer.valueOf(sVal.substring(point + 1)) - 1;
    		}
    	}
	else {
    		wfIndex = -1;
    		connIndex = -1;
    	}

    	// Cleared first so that rows which are no longer selected do not stay in the list.
    	freeConnIndex.clear();
	
	if (tableConns.getSelectedRowCount() > 0) {

    		for (int pos : tableConns.getSelectedRows()) {
    			String sVal = tableConns.getValueAt(pos, 0).toString();
    			// Column 0 holds the 1-based Integer from updateTableConns; going through toString
    			// and valueOf, then subtracting one, gives the index into data.getConns().
    			freeConnIndex.add(Integer.valueOf(sVal) - 1);
    		}
    	}
	else {
    		freeConnIndex.clear();
    	}

    	boolean setEnabled;

    	setEnabled = (wfIndex != -1) && (freeConnIndex.size() > 0);

    	btnSet.setEnabled(setEnabled);

    	// With several free connections selected the amount is not read, so its field stays off.
    	if (freeConnIndex.size() > 1) {
    		tfSetFreq.setEnabled(false);
    	}
    	else {
    		tfSetFreq.setEnabled(setEnabled);
    	}

    	boolean undoEnabled;
    	// Undo acts on a single attached connection, so it needs both indices; a bare word-form
    	// row leaves it off.
    	undoEnabled = (wfIndex != -1) && (connIndex != -1);

    	btnUndo.setEnabled(undoEnabled);
    	tfUndoFreq.setEnabled(undoEnabled);
    }

    /**
     * After syncing the indices, a single selection pre-fills the count with that connection's
     * full freq, and a multiple selection blanks the field. These lines set btnSet from the
     * connection selection alone, overriding the word-form check in updateSelectedIndex.
     * btnSetActionPerformed still checks wfIndex before it acts.
     */
    private void tableConnsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableConnsMouseClicked

    	updateSelectedIndex();

    	if (freeConnIndex.size() == 1) {
    		int fullCount = data.getConns().get(freeConnIndex.get(0)).freq;	
		
    		tfSetFreq.setText(String.valueOf(fullCount));
    		tfSetFreq.setEnabled(true);
    		btnSet.setEnabled(true);
    	}
    	else if (freeConnIndex.size() > 1) {
    		tfSetFreq.setText("");
		
    		tfSetFreq.setEnabled(false);
    		btnSet.setEnabled(true);
    	}
    	else {
		tfSetFreq.setText("");
		
		tfSetFreq.setEnabled(false);
    		btnSet.setEnabled(false);
    	}
    }//GEN-LAST:event_tableConnsMouseClicked

    /**
     * Returns true when the row at pos in the nodes table is a connection row, that is, its label
     * has the "k.m" form from updateTableNodes.
     */
    private boolean isConnSelected(int pos) {

    		String sVal = tableNodes.getValueAt(pos, 0).toString();
    		return sVal.contains(".");
    }
    
    /**
     * When an attached-connection row is chosen, the undo field is pre-filled with that
     * connection's freq, so Undo detaches all of it by default. The lookup through getWFs and
     * getArrConns follows the same order that updateTableNodes used to number the rows.
     */
    private void tableNodesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableNodesMouseClicked
    	updateSelectedIndex();
    	if (wfIndex != - 1 && connIndex!=-1)
    	{
    		int connsCount = data.getWFs().get(wfIndex).getArrConns().get(connIndex).freq;
    		tfUndoFreq.setText(String.valueOf(connsCount));
    		btnUndo.setEnabled(true);

    	}
    }//GEN-LAST:event_tableNodesMouseClicked

    /**
     * Only a positive count is sent; an empty or non-numeric field becomes 0 through firstNonNull
     * and does nothing.
     */
    private void btnUndoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUndoActionPerformed
    	if (wfIndex != -1 && connIndex!=-1)
	{
		int freq = MoreObjects.firstNonNull(MyFuncs.toInt(tfUndoFreq.getText()), 0);
		if (freq > 0) {
			data.freeConnFromWF(wfIndex, connIndex, freq);
		}
	}
    }//GEN-LAST:event_btnUndoActionPerformed

    /**
     * Any exception from fixToDB is only shown in a message box. The dialog is hidden and disposed
     * in every case, so a failed save still closes it; the caller can read isComplete afterwards.
     */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed

    	try {
    		data.fixToDB();
    	} catch (SQLException ex) {
    		MyFuncs.showMessage(this, ex.toString());
    	} catch (Exception ex) {
    		MyFuncs.showMessage(this, ex.toString());
    	}
	
    	setVisible(false);
    	dispose();
    }//GEN-LAST:event_btnSaveActionPerformed

    /**
     * Same pattern as the undo field: Set is turned off, then updateSelectedIndex sets its final
     * state from the selection.
     */
    private void tfSetFreqActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfSetFreqActionPerformed
    	if (MoreObjects.firstNonNull(MyFuncs.toInt(tfSetFreq.getText()), 0) == 0) {
		btnSet.setEnabled(false);
    	}
	
	else {
    		btnSet.setEnabled(false);
    	}

    	updateSelectedIndex();
    }//GEN-LAST:event_tfSetFreqActionPerformed

    @Override
    public void update(Observable o, Object arg) {

    	// Compares the exact class, so notifications from any other observable, including a
    	// subclass of DivideNodesData, are ignored.
    	if (o.getClass() == DivideNodesData.class) {
		updateTableNodes();
		updateTableConns();

		// Выделение узла, если он был
	
		if (wfIndex != -1) {
			// Converts wfIndex back to a table row, since each earlier word form takes up one row
			// plus one row per attached connection. For example, with wfIndex 2, a first word form
			// with 2 connections and a second with none, pos is 3 + 1 = 4. Only the word-form row
			// is reselected, so connIndex becomes -1 afterwards.
			int pos = 0;
			for (int i = 0; i < wfIndex; i++) {
				pos += 1 + data.getWFs().get(i).getArrConns().size();
			}
			tableNodes.getSelectionModel().clearSelection();
			tableNodes.getSelectionModel().setSelectionInterval(pos, pos);
		}

		// The connection table was just rebuilt, so the old indices may point at different rows;
		// updateSelectedIndex refills the list from the actual selection.
		freeConnIndex.clear();
		// Save is allowed only once every free connection has been attached to a word form.
		if (data.getConns().isEmpty()) {
			btnSave.setEnabled(true);
		} else {
			btnSave.setEnabled(false);
		}
		updateSelectedIndex();
	}
    }

    /**
     * Reports data.complete, a flag that this class reads but never sets.
     */
    public boolean isComplete()
    {
        return data.complete;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnSet;
    private javax.swing.JButton btnUndo;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable tableConns;
    private javax.swing.JTable tableNodes;
    private javax.swing.JTextField tfSetFreq;
    private javax.swing.JTextField tfUndoFreq;
    // End of variables declaration//GEN-END:variables
}
