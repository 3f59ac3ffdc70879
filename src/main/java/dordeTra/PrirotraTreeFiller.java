/*
 * Builds and shows a JTree for a list of modeling queries. fillTree creates one branch per query,
 * with one child node for each positive symbol key under the sign and sense nodes. It then
 * installs the model, puts the tree back into the scroll pane and opens every level through
 * expandAll. Every node holds a PrirotraTreeObject, which the CustomIconRenderer set in the
 * constructor needs to choose its icon.
 */
package dordeTra;

import ComplexModel.PUnit;

import prirotra.Cognema_Tokenized;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import modeling.CommonStructures;
import modeling.SessionOptions;

import jalmeTec.GrammarQueries;

import syletia.ModelingQuery;

/**
 * Shows processed prirotra as a tree: one root, one description node per query, and under each the
 * sign, sense, areas, aspect and method nodes.
 */
public class PrirotraTreeFiller {

    private JTree tree;
    private JScrollPane scrollPane;

    public PrirotraTreeFiller(JScrollPane scrollPane, JTree tree) {
        this.scrollPane = scrollPane;
        this.tree = tree;
        tree.setCellRenderer(new CustomIconRenderer());
    }

    /**
     * The root is always expanded, whatever the flag; with false, every level below the root is
     * collapsed while the root stays open.
     */
    public void expandAll(boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        tree.expandPath(new TreePath(root));
        // Traverse children
        for (int i = 0; i < root.getChildCount(); i++) {
            TreeNode child = root.getChildAt(i);
            expandAll(new TreePath(root).pathByAddingChild(child), expand);
        }
    }

    /**
     * Depth-first and post-order: a node's children are handled before the node itself, so the
     * parent's own expand or collapse call comes last. The recursion is as deep as the tree.
     */
    private void expandAll(TreePath parent, boolean expand) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(path, expand);
            }
        }
        if (expand) {
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }

    public void clear() {
        // A model with a null root shows an empty tree.
        tree.setModel(new DefaultTreeModel(null));
    }

    public void fillTree(SessionOptions options, CommonStructures structs, List<ModelingQuery> searchData, Map<Integer, String> methods) {

        // The root belongs to no query, so both of its indexes are -1.
        PrirotraTreeObject userObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.NONE,
                "Обработанные когнемы", -1, -1);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(userObject, true);

        // перебираю данные
        int cognIndex = 0;
        for (ModelingQuery data : searchData) {
            Cognema_Tokenized cognema = data.getCognema();
            StringBuilder cognDesc = new StringBuilder();
            if (!data.isProcessed()) {
                cognDesc.append("[не обработано]");
            }
            // In BETWEEN mode the sign comes first, giving a title like "sign - unit1 unit2";
            // otherwise the title is only the LEM sense units joined by spaces, after the optional
            // not-processed marker.
            if (options.getMode() == SessionOptions.SearchMode.BETWEEN) {
                cognDesc.append(cognema.getSign()).append(" - ");
            }
            cognDesc.append(PUnit.concateNames(cognema.getSenseUnits(GrammarQueries.LemType.LEM), " "));
            // заголовок ветки
            PrirotraTreeObject descObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.DESCRIPTION,
                    cognDesc.toString(), cognIndex, -1);
            DefaultMutableTreeNode descNode = new DefaultMutableTreeNode(descObject, true);
            rootNode.add(descNode);
            // Знак
            PrirotraTreeObject signObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.SIGN,
                    cognema.getSign(), cognIndex, -1);
            DefaultMutableTreeNode signNode = new DefaultMutableTreeNode(signObject, true);
            descNode.add(signNode);
            // index counts every symbol key, skipped ones included, so a symbol node's elemIndex
            // is its position in the full list; keys [5, 0, 7] give nodes with elemIndex 0 and 2.
            int index = 0;
            for (Integer symKey : cognema.getSignSyms(GrammarQueries.LemType.LEM)) {
                // Keys of 0 or less get no node.
                if (symKey > 0) {
                    // sym.                    
                    PrirotraTreeObject symObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.SIGN_SYM,
                            structs.getMaps().getSymName(symKey), cognIndex, index);
                    DefaultMutableTreeNode symNode = new DefaultMutableTreeNode(symObject, true);
                    signNode.add(symNode);
                }
                index++;
            }
            // Формула смысла
            PrirotraTreeObject senseObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.SENSE,
                    cognema.getSense(), cognIndex, -1);
            DefaultMutableTreeNode senseNode = new DefaultMutableTreeNode(senseObject, true);
            descNode.add(senseNode);
            // Reset so that sense positions count from 0, independently of the sign's positions.
            index = 0;                        
            for (Integer symKey : cognema.getSenseSyms(GrammarQueries.LemType.LEM)) {
                if (symKey > 0) {
                    // sym.                            
                    PrirotraTreeObject symObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.SENSE_SYM,
                            structs.getMaps().getSymName(symKey), cognIndex, index);
                    DefaultMutableTreeNode symNode = new DefaultMutableTreeNode(symObject, true);
                    senseNode.add(symNode);
                }
                index++;
            }
            // Область
            PrirotraTreeObject areasObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.AREAS,
                    cognema.getAreas(), cognIndex, -1);
            DefaultMutableTreeNode areasNode = new DefaultMutableTreeNode(areasObject, true);
            descNode.add(areasNode);
            // Аспект
            String func = cognema.isReceipt() ? "Рецепт" : "Ретушь";
            PrirotraTreeObject funcObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.FUNCTION,
                    func, cognIndex, -1);
            DefaultMutableTreeNode funcNode = new DefaultMutableTreeNode(funcObject, true);
            descNode.add(funcNode);
            // Способ
            PrirotraTreeObject methObject = new PrirotraTreeObject(PrirotraTreeObject.TreeUnitType.METHOD,
                    methods.get(cognema.getMethod()), cognIndex, -1);
            DefaultMutableTreeNode methNode = new DefaultMutableTreeNode(methObject, true);
            descNode.add(methNode);
            // Advances once per query, processed or not, so it stays equal to the query's position
            // in searchData.
            cognIndex++;
        }
        // создаю модель дерева.
        tree.setModel(new DefaultTreeModel(rootNode));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // заново размещаю наверху.
        scrollPane.setViewportView(tree);
        // раскрываю всё!
        expandAll(true);
    }
}
