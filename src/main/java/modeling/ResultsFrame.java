/*
 * A Swing window that browses the results of a batch of modeling runs. The constructor builds the
 * generated components, stores the run data and shows the window. Opening the window creates the
 * filler objects around the tables, tree and graph panel, then fills the tree from the queries in
 * data. Selecting a tree node picks one ModelingData by its index and rebuilds the shared iData,
 * iExecs and iPoints from its derivation. The check-point and reached-unit tables then read that
 * shared state when clicked to draw derivation chains in the bottom table, so a tree selection
 * must come before any table click means anything.
 */
package modeling;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dordeTra.CheckPointsFiller;
import dordeTra.PrirotraTreeFiller;
import dordeTra.PrirotraTreeObject;
import dordeTra.ReachedFiller;

import syletia.ModelingQuery;

import utils.MyFuncs;

import visual.JungVisualizer;

public class ResultsFrame extends javax.swing.JFrame {

  private static final Logger logger = LoggerFactory.getLogger(ResultsFrame.class);
  /**
   * Indexed by the cognIndex stored in tree nodes; formWindowOpened passes the queries to the tree
   * in this same order.
   */
  private final List<ModelingData> data;
  private final SessionOptions options;
  private final CommonStructures structs;
  /**
   * Данные, выбранные в дереве-2.
   */
  private ModelingData iData;
  /**
   * Завершающие единицы данной "смеси".
   */
  private Map<Integer, ExecTrans> iExecs;
  /**
   * Точки, помеченные в данной "смеси".
   */
  private Map<Integer, CPoint> iPoints;
  /**
   * Ссылка на компонент дерева смесей.
   */
  private PrirotraTreeFiller prirotraFiller;
  /**
   * Ссылка на компонент таблицы завершающих единиц.
   */
  private ReachedFiller reachedFiller;
  /**
   * Ссылка на компонент таблицы точек контроля.
   */
  private CheckPointsFiller cpFiller;
  /**
   * Ссылка на компонент таблицы цепочек вывода.
   */
  private ChainsFiller chainsFiller;
  /**
   * Рисует граф вывода во вкладке "Граф".
   */
  private JungVisualizer visualizer;
  /**
   * Only handed on to the tree filler when the window opens.
   */
  private final Map<Integer, String> methods;

  /**
   * Creates new form ResultsFrame
   */
  public ResultsFrame(SessionOptions options, List<ModelingData> data, Map<Integer, String> methods, CommonStructures structures) {
    initComponents();
    this.data = data;
    this.options = options;
    this.methods = methods;
    this.structs = structures;
    MyFuncs.setLocationCenter(this);
    // Showing the window fires windowOpened, which reads data, options, structs and methods, so
    // the assignments above must come first.
    setVisible(true);
  }

  /**
   * Shows the derivation of the cognema selected in the tree: its final points (those no kept
   * transformation leads on from), its reached units and its graph.
   */
  private void showCognemaResults() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) prirotraTree.getLastSelectedPathComponent();
    // A null selection or a negative cognIndex, which marks a node with no entry in data, leaves
    // the current view unchanged.
    if (node == null || ((PrirotraTreeObject) node.getUserObject()).getCognIndex() < 0) {
      return;
    }
    iData = data.get(((PrirotraTreeObject) node.getUserObject()).getCognIndex());
    DerivInternals deriv = iData.getQuery().getDerivation();
    // Clears the chains table before the early return below, so chains from the previously
    // selected cognema never stay on screen.
    chainsFiller.drawForCP(Collections.<ExecTrans>emptyList(), null);
    showResultsPane(deriv != null);
    // The tabs stay hidden and nothing else is drawn when the query has no derivation.
    if (deriv == null) {
      return;
    }
    iPoints = deriv.getPoints();
    // Rebuilt on every selection and keyed by execution id; the table click handlers and
    // ChainsFiller read it.
    iExecs = Maps.newHashMap();
    // TreeMultimap.create() orders levels ascending and keeps each level's points in their natural
    // order, so CPoint must be Comparable and a point put twice at one level is stored once.
    TreeMultimap<Integer, CPoint> pointsByLevel = TreeMultimap.create();
    pointsByLevel.put(0, deriv.getRoot());
    // The root is added by hand so it never counts as final, even in a derivation with no
    // executions.
    Set<CPoint> parents = Sets.newHashSet(deriv.getRoot());
    for (ExecTrans ex : deriv.getDeriv().values()) {
      iExecs.put(ex.getId(), ex);
      pointsByLevel.put(ex.getChildLevel(), ex.getChild());
      parents.add(ex.getParentPoint());
    }
    // A final point is one that no execution starts from. Example: executions R->A, A->B and R->C
    // give parents {R, A}, so B and C are final, provided they are in iPoints.
    List<CPoint> finals = Lists.newArrayList();
    for (CPoint pt : iPoints.values()) {
      if (!parents.contains(pt)) {
        // Similarity against the target's symbols is computed only for final points, and before
        // drawing them.
        pt.calcSimilarity(iData.getQuery().getTarget().getSyms());
        finals.add(pt);
      }
    }
    // getSelectedCheckPoint later reads column 3 of this table as a key into iPoints.
    cpFiller.draw(finals);
    reachedFiller.draw(iData.getQuery(), structs);
    // The graph receives the points grouped by level together with the key of the query's cognema.
    visualizer.draw(pointsByLevel, iData.getQuery().getCognema().getKey());
  }

  /**
   * Enabled and visible are switched together; while the tabs are hidden, their tables cannot be
   * clicked.
   */
  private void showResultsPane(boolean enabled) {
    resultsPane.setEnabled(enabled);
    resultsPane.setVisible(enabled);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Generated form code: it creates the components, then lays out the tree panel and the tabbed
    // pane side by side above the chains table.
    jPanel1 = new javax.swing.JPanel();
    jLabel3 = new javax.swing.JLabel();
    treeScrollPane = new javax.swing.JScrollPane();
    prirotraTree = new javax.swing.JTree();
    resultsPane = new javax.swing.JTabbedPane();
    restrictedSearch = new javax.swing.JPanel();
    jScrollPane2 = new javax.swing.JScrollPane();
    resTable = new javax.swing.JTable();
    panReached = new javax.swing.JPanel();
    jScrollPane4 = new javax.swing.JScrollPane();
    reachedTable = new javax.swing.JTable();
    graphPanel = new javax.swing.JPanel();
    jScrollPane3 = new javax.swing.JScrollPane();
    chainsTable = new javax.swing.JTable();
    jLabel2 = new javax.swing.JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("\u041e\u0442\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u043c\u043e\u0434\u0435\u043b\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f");
    // Keeps the results window above other windows.
    setAlwaysOnTop(true);
    setBackground(java.awt.Color.white);
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    // formWindowOpened runs from this listener, so the fillers and the tree contents exist only
    // once the window has opened.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowOpened(java.awt.event.WindowEvent evt) {
        formWindowOpened(evt);
      }
    });

    jPanel1.setBackground(new java.awt.Color(255, 255, 255));

    jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    jLabel3.setText("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043d\u044b\u0435 \u0444\u0438\u0433\u0443\u0440\u044b \u0437\u043d\u0430\u043d\u0438\u044f");

    prirotraTree.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    prirotraTree.setName("prirotraTree"); // NOI18N
    // Every click, even one on the already selected node, redraws that node's results.
    prirotraTree.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        prirotraTreeMouseClicked(evt);
      }
    });
    treeScrollPane.setViewportView(prirotraTree);

    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jLabel3)
          .addComponent(treeScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE))
        .addContainerGap())
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addComponent(jLabel3)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(treeScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE))
    );

    resultsPane.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    resultsPane.setName("panResults"); // NOI18N

    restrictedSearch.setBackground(new java.awt.Color(255, 255, 255));

    resTable.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    // Starts with a model that has no rows and no columns.
    resTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    resTable.setName("resultsTable"); // NOI18N
    // Single selection means getSelectedRow names the one row whose point's chains are shown.
    resTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    resTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        resTableMouseClicked(evt);
      }
    });
    jScrollPane2.setViewportView(resTable);

    javax.swing.GroupLayout restrictedSearchLayout = new javax.swing.GroupLayout(restrictedSearch);
    restrictedSearch.setLayout(restrictedSearchLayout);
    restrictedSearchLayout.setHorizontalGroup(
      restrictedSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
    );
    restrictedSearchLayout.setVerticalGroup(
      restrictedSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(restrictedSearchLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE))
    );

    // Tabs are added in this order: final points, reached units, graph.
    resultsPane.addTab("\u041a\u043e\u043d\u0435\u0447\u043d\u044b\u0435 \u043f\u0440\u043e\u043f\u043e\u0437\u0438\u0446\u0438\u0438", restrictedSearch);

    panReached.setBackground(new java.awt.Color(255, 255, 255));

    reachedTable.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    reachedTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    // A click on a reached unit shows the chains that reach it.
    reachedTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        reachedTableMouseClicked(evt);
      }
    });
    jScrollPane4.setViewportView(reachedTable);

    javax.swing.GroupLayout panReachedLayout = new javax.swing.GroupLayout(panReached);
    panReached.setLayout(panReachedLayout);
    panReachedLayout.setHorizontalGroup(
      panReachedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jScrollPane4, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
    );
    panReachedLayout.setVerticalGroup(
      panReachedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(panReachedLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE))
    );

    resultsPane.addTab("\u0412\u043e\u0437\u043c\u043e\u0436\u043d\u044b\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u044b", panReached);

    // The panel has no children of its own; JungVisualizer is built on it when the window opens.
    graphPanel.setName("graphPanel"); // NOI18N

    javax.swing.GroupLayout graphPanelLayout = new javax.swing.GroupLayout(graphPanel);
    graphPanel.setLayout(graphPanelLayout);
    graphPanelLayout.setHorizontalGroup(
      graphPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 602, Short.MAX_VALUE)
    );
    graphPanelLayout.setVerticalGroup(
      graphPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 281, Short.MAX_VALUE)
    );

    resultsPane.addTab("\u0413\u0440\u0430\u0444", graphPanel);

    chainsTable.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    chainsTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    jScrollPane3.setViewportView(chainsTable);

    jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
    jLabel2.setText("\u0412\u044b\u0432\u043e\u0434");

    // The top row holds the tree panel and the tabbed pane side by side; the label and chains
    // table span the full width below.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(resultsPane, javax.swing.GroupLayout.PREFERRED_SIZE, 607, javax.swing.GroupLayout.PREFERRED_SIZE))
          .addComponent(jLabel2)
          .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 974, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(resultsPane, 0, 0, Short.MAX_VALUE)
          .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jLabel2)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
        .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 277, javax.swing.GroupLayout.PREFERRED_SIZE))
    );

    // Sizes the window to its preferred layout before the constructor places it on screen.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    // The form's sample model holds no PrirotraTreeObject nodes, which the filler's renderer needs.
    prirotraTree.setModel(new javax.swing.tree.DefaultTreeModel(null));
    // The fillers and visualizer wrap the generated components; the handlers below need them and
    // assume this method has already run.
    prirotraFiller = new PrirotraTreeFiller(treeScrollPane, prirotraTree);
    cpFiller = new CheckPointsFiller(resTable);
    reachedFiller = new ReachedFiller(reachedTable);
    chainsFiller = new ChainsFiller(chainsTable);
    visualizer = new JungVisualizer(graphPanel);
    // Queries keep the order of data, so a node's cognIndex leads back to its entry through
    // data.get.
    List<ModelingQuery> queries = Lists.newArrayList();
    for (ModelingData d : data) {
      queries.add(d.getQuery());
    }
    prirotraFiller.fillTree(options, structs, queries, methods);
    // The tabs stay hidden until a node whose query has a derivation is selected.
    showResultsPane(false);
  }//GEN-LAST:event_formWindowOpened

  private void prirotraTreeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_prirotraTreeMouseClicked
    showCognemaResults();
  }//GEN-LAST:event_prirotraTreeMouseClicked

  private void resTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resTableMouseClicked
    // The point is looked up in iPoints, as set by the last tree selection.
    CPoint cp = getSelectedCheckPoint();
    if (cp != null) {
      // Draws the chains among all executions of the current cognema that relate to the chosen
      // point.
      chainsFiller.drawForCP(iExecs.values(), cp);
    }
  }//GEN-LAST:event_resTableMouseClicked

  private void reachedTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_reachedTableMouseClicked
    ReachedUnit unit = getSelectedReached();
    if (unit != null) {
      // Passes both shared maps so the chains leading to this unit can be resolved by execution id
      // and point key.
      chainsFiller.drawForReached(unit, iExecs, iPoints);
    }
  }//GEN-LAST:event_reachedTableMouseClicked

  /**
   * Null when no row is selected; column 4 of the model holds the unit key.
   */
  private ReachedUnit getSelectedReached() {
    int row = reachedTable.getSelectedRow();
    if (row < 0) {
      return null;
    }
    // Converts the view row to the model row so that a sorted or filtered table still reads the
    // right key.
    int key = (Integer) reachedTable.getModel().getValueAt(reachedTable.convertRowIndexToModel(row), 4);
    // Looks in the reached-unit container of the current derivation; it returns null if no unit
    // with this key was added.
    return iData.getQuery().getDerivation().getReached().getUnit(key);
  }

  /**
   * Returns null when no row is selected or when the key in column 3 is not present in iPoints.
   */
  private CPoint getSelectedCheckPoint() {
    CPoint cp = null;
    int row = resTable.getSelectedRow();
    if (row >= 0) {
      int hash = (Integer) resTable.getModel().getValueAt(resTable.convertRowIndexToModel(row), 3);
      cp = iPoints.get(hash);
    }
    return cp;
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JTable chainsTable;
  private javax.swing.JTree prirotraTree;
  private javax.swing.JPanel graphPanel;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JScrollPane jScrollPane3;
  private javax.swing.JScrollPane jScrollPane4;
  private javax.swing.JPanel panReached;
  private javax.swing.JTable reachedTable;
  private javax.swing.JTable resTable;
  private javax.swing.JPanel restrictedSearch;
  private javax.swing.JTabbedPane resultsPane;
  private javax.swing.JScrollPane treeScrollPane;
  // End of variables declaration//GEN-END:variables
}
