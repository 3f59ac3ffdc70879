/*
 * Shows a modal Swing dialog listing lemmas as numbered rows of name and label, and records which
 * one the user picks. The constructor builds the widgets, then a TableFiller bound to the table,
 * then fills it from arrBasics. Pressing OK with a row selected stores the 0-based index into
 * arrBasics in selection and hides the dialog rather than disposing it, so the caller can read
 * selection afterwards.
 */
package garnoRix;

import com.google.common.collect.Lists;

import java.util.List;

import ralraDex.Lemma;
import ralraDex.Lemma_Full;

import dordeTra.TableColumnData;
import dordeTra.TableFiller;

import utils.MyFuncs;

public class SelectMainBaseDialog extends javax.swing.JDialog {
    List<Lemma_Full> arrBasics;
    /**
     * Index into arrBasics of the chosen lemma, or -1 until OK is pressed with a row selected.
     */
    int selection = -1;
    TableFiller tFiller;
    
    private void initFiller() 
    {
        // One prototype value per column, an Integer then two strings, in the same order as the
        // column definitions and the row arrays built in updateBasicsTable.
        List<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        arrTypes.add("");
        List<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Лемма", 100, 100, 1, false));
        arrCols.add(new TableColumnData("Релятор", 100, 2, true));
        tFiller = new TableFiller(arrCols, arrTypes, tableBasics);
    }

    
    public SelectMainBaseDialog(java.awt.Dialog parent, boolean modal, List<Lemma_Full> arrBasics) {
        super(parent, modal);
        // initComponents must run before initFiller, which binds the filler to tableBasics, and
        // arrBasics must be set before updateBasicsTable reads it.
        initComponents();
        MyFuncs.setLocationCenter(this);
        this.arrBasics = arrBasics;
        initFiller();
        updateBasicsTable();
    }
    
    private void updateBasicsTable() {
        List<Object[]> arrData = Lists.newArrayList();
        int i = 0;
        for (Lemma base : arrBasics) {
            Object[] vct = new Object[3];
            // Row numbers are 1-based: the second lemma becomes the row {2, name, label}.
            vct[0] = i+1;
            String baseName = base.getName();
            String label = base.getLabel();
            // A null name or label is shown as an empty string, so every cell gets a non-null
            // value.
            if(baseName==null)
            {
                baseName = new String();
            }
            if(label==null)
            {
                label = new String();
            }
            vct[1] = baseName;
            vct[2] = label;
            arrData.add(vct);
            i++;
        }
        
        tFiller.fillTable(arrData);
    }
    
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tableBasics = new javax.swing.JTable();
        btnOk = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        // Closing from the window frame disposes the dialog without setting selection, so it stays
        // -1.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Выбор леммы");

        tableBasics.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Single selection keeps the OK handler reading exactly one row.
        tableBasics.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tableBasics.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableBasicsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tableBasics);

        btnOk.setText("Ок");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        jLabel1.setText("Выберите лемму, к которой будут отнесены остальные");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 224, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnOk))
                    .addComponent(jLabel1))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 256, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(263, 263, 263)
                        .addComponent(btnOk)))
                .addContainerGap(14, Short.MAX_VALUE))
        );

        pack();
    }

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // OK starts enabled, so a press with no row selected just returns and leaves selection
        // unchanged.
        if(tableBasics.getSelectedRow() < 0)
        {
            return;
        }
        // the first column holds the 1-based row number
        String rowNumber = tableBasics.getValueAt(tableBasics.getSelectedRow(), 0).toString();
        // Parsing the shown number instead of using the row index keeps the mapping to arrBasics
        // even if rows appear in another order; a row showing 3 gives selection 2.
        selection = Integer.valueOf(rowNumber)-1;
        this.setVisible(false);
    }

    private void tableBasicsMouseClicked(java.awt.event.MouseEvent evt) {
        // After each click, OK is enabled only while at least one row is selected.
        if(tableBasics.getSelectedRows().length>0)
        {
            btnOk.setEnabled(true);
        }else
        {
            btnOk.setEnabled(false);
        }
    }

    private javax.swing.JButton btnOk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable tableBasics;

}
