/*
 * Keeps two tables in step with two lists. arrLemms is filled by a name search, and arrNodes is
 * reread from the database on each refresh; the selected row of a table is used directly as the
 * index into its list. The constructor fills both tables before any search, so the lemma table
 * starts empty. Each button reads the selected lemma or node, opens a modal dialog, and then
 * rereads what the dialog may have changed. Node division rereads nothing itself; its refresh
 * comes through update.
 */
package garnoRix;

import com.google.common.collect.Lists;

import dbPackage.ContentDBFunc;
import dbPackage.LemDataFunc;

import environment.FoldersProvider;

import java.sql.SQLException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import garnoRix.DivideNodes.DivideNodes;

import ralraDex.Lem_Node_wLemma;
import ralraDex.Lemma;
import ralraDex.Lemma_Full;

import dordeTra.TableColumnData;
import dordeTra.TableFiller;

import utils.MyFuncs;

/**
 * Editor of the lemmatized net: finds lemmas by name and opens the dialogs that split them into
 * full homonyms, merge lemmas of one name, change a label, and divide the nodes left without a
 * word form. Observes DivideNodesData to refresh its lists.
 */
public class EditWeb extends javax.swing.JDialog implements Observer {

    ContentDBFunc cdb;
    LemDataFunc ldb;
    FoldersProvider folders;
    /**
     * The lemmas of the last search, in table order; findLemms replaces the list instead of
     * clearing it.
     */
    List<Lemma_Full> arrLemms = Lists.newArrayList();
    /**
     * Nodes shown in tableNodes, rebuilt by every updateNodes.
     */
    List<Lem_Node_wLemma> arrNodes = Lists.newArrayList();
    /**
     * Bound in initFillers to tableLemms and tableNodes, which therefore must exist before
     * initFillers runs.
     */
    TableFiller tableLemmsFiller;
    TableFiller tableNodesFiller;

    private void initFillers() {
        // One sample value per column, in column order: Integer for the number and count columns,
        // String for the text columns.
        List<Object> arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        arrTypes.add("");
        arrTypes.add("");
        List<TableColumnData> arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Лемма", 100, 1, true));
        arrCols.add(new TableColumnData("Релятор", 100, 2, true));
        arrCols.add(new TableColumnData("Словоформы", 200, 3, true));
        // Four columns for the lemma table: number, lemma, label and word forms.
        tableLemmsFiller = new TableFiller(arrCols, arrTypes, tableLemms, false);

        arrTypes = Lists.newArrayList();
        arrTypes.add(new Integer(0));
        arrTypes.add("");
        arrTypes.add(new Integer(0));
        arrCols = Lists.newArrayList();
        arrCols.add(new TableColumnData("№", 40, 40, 0, false));
        arrCols.add(new TableColumnData("Вершина", 100, 1, true));
        arrCols.add(new TableColumnData("Вариантов", 80, 2, true));
        // Three columns for the node table: number, node name and the count of alternatives.
        tableNodesFiller = new TableFiller(arrCols, arrTypes, tableNodes, false);
    }

    /**
     * Rows follow arrLemms, so the selected row is the index into it.
     */
    private void updateLemms() {
        List<Object[]> arrData = Lists.newArrayList();
        int i = 0;
        for (Lemma_Full lemma : arrLemms) {
            // Word forms are reloaded from the database on every redraw, so the column reflects
            // changes made by the dialogs.
            lemma.updateWFsFromDB();
            // Row numbers shown are 1-based while the list index stays 0-based; e.g.
            // arrLemms.get(0) is shown as №1.
            arrData.add(new Object[]{i + 1, lemma.getName(), lemma.getLabel(), lemma.getWFNamesString()});
            i++;
        }
        tableLemmsFiller.fillTable(arrData);
    }

    private void findLemms() {
        arrLemms = Lists.newArrayList();
        // The search text is trimmed first, and each hit is wrapped as a Lemma_Full over ldb.
        for (Lemma lemma : ldb.getLemmsLike(edFind.getText().trim())) {
            arrLemms.add(new Lemma_Full(ldb, lemma));
        }
        updateLemms();
    }

    /**
     * Rows follow arrNodes, the nodes without a word form.
     */
    private void updateNodes() {
        arrNodes = Lists.newArrayList();
        // Keys come from getNodesWithoutWF, and each is fetched with its own getNode call.
        for (int key : ldb.getNodesWithoutWF()) {
            arrNodes.add(ldb.getNode(key));
        }
        List<Object[]> arrData = Lists.newArrayList();
        int i = 0;
        for (Lem_Node_wLemma node : arrNodes) {
            arrData.add(new Object[]{i + 1, node.getName(), node.getAlternatives()});
            i++;
        }
        tableNodesFiller.fillTable(arrData);
    }

    /**
     * -1 means no row is selected and gives null. Otherwise the row indexes arrLemms, which
     * matches because updateLemms filled the rows from that list in order.
     */
    private Lemma_Full getSelectedLemma() {
        int row = tableLemms.getSelectedRow();
        return row < 0 ? null : arrLemms.get(row);
    }

    public EditWeb(java.awt.Frame parent, boolean modal, ContentDBFunc cdb, FoldersProvider folders) {
        super(parent, modal);
        // initComponents must come first: initFillers binds to the tables it creates, and pack
        // gives the size the window is centered with.
        initComponents();
        MyFuncs.setLocationCenter(this);
        this.cdb = cdb;
        // All lemma and node lookups here go through this LemDataFunc; cdb itself is only handed
        // on to DivideNodes.
        this.ldb = cdb.lem();
        this.folders = folders;
        initFillers();
        // arrLemms is still empty here, so this only sets up an empty lemma table, while the node
        // table gets real rows.
        updateLemms();
        updateNodes();
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        edFind = new javax.swing.JTextField();
        btnFind = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        tableLemms = new javax.swing.JTable();
        btnOmonims = new javax.swing.JButton();
        btnMerge = new javax.swing.JButton();
        btnLabel = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        tableNodes = new javax.swing.JTable();
        btnDivide = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Редактирование сети");

        jLabel1.setText("Лемма");

        btnFind.setText("Найти");
        btnFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFindActionPerformed(evt);
            }
        });

        // Single selection keeps getSelectedRow unambiguous for the buttons that act on one row.
        tableLemms.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(tableLemms);

        btnOmonims.setText("Полные омонимы");
        btnOmonims.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOmonimsActionPerformed(evt);
            }
        });

        btnMerge.setText("Объединить леммы");
        btnMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMergeActionPerformed(evt);
            }
        });

        btnLabel.setText("Изменить релятор");
        btnLabel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLabelActionPerformed(evt);
            }
        });

        jLabel2.setText("Вершины без словоформы");

        tableNodes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(tableNodes);

        btnDivide.setText("Разделить вершину");
        btnDivide.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDivideActionPerformed(evt);
            }
        });

        // Both tables are 440 wide, with their buttons to the right; the lemma table is 200 high
        // and the node table 150.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(edFind, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnFind))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 440, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(btnOmonims, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btnMerge, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btnLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jLabel2)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 440, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnDivide)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(edFind, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnFind))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnOmonims)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnMerge)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnLabel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnDivide))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void btnFindActionPerformed(java.awt.event.ActionEvent evt) {
        findLemms();
    }

    /**
     * EditFullOmonims writes its changes itself (OmonimsData.fixOmonims); both lists are read
     * again afterwards, since new lemmas appear and word forms lose their nodes.
     */
    private void btnOmonimsActionPerformed(java.awt.event.ActionEvent evt) {
        Lemma_Full lemma = getSelectedLemma();
        if (lemma == null) {
            return;
        }
        EditFullOmonims dlg = new EditFullOmonims(this, true, lemma, ldb);
        dlg.setVisible(true);
        // Disposed once setVisible returns, which for a modal dialog is after it closes.
        dlg.dispose();
        findLemms();
        updateNodes();
    }

    /**
     * All lemmas of the selected one's name are offered; the chosen one takes the others.
     */
    private void btnMergeActionPerformed(java.awt.event.ActionEvent evt) {
        Lemma_Full lemma = getSelectedLemma();
        if (lemma == null) {
            return;
        }
        List<Lemma_Full> lemmas = Lists.newArrayList();
        // Fetched again by exact name, so the dialog offers every lemma with that name, not only
        // the search hits.
        for (Lemma item : ldb.getLemms(lemma.getName())) {
            lemmas.add(new Lemma_Full(ldb, item));
        }
        SelectMainBaseDialog dlg = new SelectMainBaseDialog(this, true, lemmas);
        dlg.setVisible(true);
        dlg.dispose();
        // A negative selection means no lemma was chosen, so nothing is merged.
        if (dlg.selection < 0) {
            return;
        }
        Lemma_Full main = lemmas.get(dlg.selection);
        try {
            for (Lemma_Full other : lemmas) {
                // Keys are compared so the main lemma is never passed to itself. E.g. with keys 5,
                // 8, 9 and 8 chosen, main.assume is called with 5 and then 9.
                if (other.getKey() != main.getKey()) {
                    main.assume(other);
                }
            }
        } catch (SQLException ex) {
            // An SQLException stops the loop at the failing lemma and is shown; the lists are
            // reread anyway below.
            MyFuncs.showMessage(this, ex.toString());
        }
        findLemms();
        updateNodes();
    }

    private void btnLabelActionPerformed(java.awt.event.ActionEvent evt) {
        Lemma_Full lemma = getSelectedLemma();
        if (lemma == null) {
            return;
        }
        ChangeLabelDialog dlg = new ChangeLabelDialog(this, true, lemma.getLabel());
        dlg.setVisible(true);
        dlg.dispose();
        // Only an OK status changes the label; any other status leaves the lemma and the table as
        // they were.
        if (dlg.getStatus() == ChangeLabelDialog.TSTATUS.OK) {
            try {
                lemma.changeLabel(dlg.getLabelValue());
            } catch (SQLException ex) {
                MyFuncs.showMessage(this, ex.toString());
            }
            // Only the lemma rows are redrawn, within the same search results.
            updateLemms();
        }
    }

    /**
     * The node is divided between the word forms of its name; DivideNodes writes the script and
     * the database and signals the change through update.
     */
    private void btnDivideActionPerformed(java.awt.event.ActionEvent evt) {
        // The row index maps straight into arrNodes, which updateNodes filled in table order.
        int row = tableNodes.getSelectedRow();
        if (row < 0) {
            return;
        }
        DivideNodes dlg = new DivideNodes(this, true, ldb.getPossibleWFs(arrNodes.get(row)), cdb,
                folders.getDivideNodesFolder());
        // No dispose and no reread follow here, unlike the other buttons; the lists change only
        // when update is called.
        dlg.setVisible(true);
    }

    @Override
    public void update(Observable o, Object arg) {
        updateLemms();
        updateNodes();
    }

    private javax.swing.JButton btnDivide;
    private javax.swing.JButton btnFind;
    private javax.swing.JButton btnLabel;
    private javax.swing.JButton btnMerge;
    private javax.swing.JButton btnOmonims;
    javax.swing.JTextField edFind;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    javax.swing.JTable tableLemms;
    javax.swing.JTable tableNodes;
}
