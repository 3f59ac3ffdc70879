/*
 * Tree cell renderer that keeps the default label painting and only swaps the icon by node type.
 * The root type gets the inherited closed-folder icon, descriptions a star picture, sign, sense,
 * areas, function and method nodes a green picture, and symbol nodes a blue one. The pictures are
 * loaded from the classpath once for each renderer instance.
 */
package dordeTra;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Picks a node's icon from its PrirotraTreeObject type. Every node must be a DefaultMutableTreeNode
 * holding one, or the casts throw ClassCastException.
 */
class CustomIconRenderer extends DefaultTreeCellRenderer {

    ImageIcon rootIcon = new ImageIcon(CustomIconRenderer.class.getResource("/pictures/tree_star.jpg"));
    ImageIcon signSenseIcon = new ImageIcon(CustomIconRenderer.class.getResource("/pictures/tree_right_green.jpg"));
    ImageIcon tokenIcon = new ImageIcon(CustomIconRenderer.class.getResource("/pictures/tree_down_blue.jpg"));
    ImageIcon nodeIcon = new ImageIcon(CustomIconRenderer.class.getResource("/pictures/tree_node.jpg"));

    public CustomIconRenderer() {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // The superclass call must come first: it sets the text, the colors and a default icon,
        // which setIcon below then overrides.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object nodeObj = ((DefaultMutableTreeNode) value).getUserObject();
        PrirotraTreeObject.TreeUnitType type = ((PrirotraTreeObject) nodeObj).getType();

        switch (type) {
            case NONE:
                setIcon(closedIcon);
                break;
            case DESCRIPTION:
                setIcon(rootIcon);
                break;
            case SIGN:
            case SENSE:
            case AREAS:
            case FUNCTION:
            case METHOD:
                setIcon(signSenseIcon);
                break;
            case SIGN_SYM:
            case SENSE_SYM:
                setIcon(tokenIcon);
                break;
            // Every constant of TreeUnitType has a case above, so none of the current types
            // reaches this branch.
            default:
                setIcon(leafIcon);
                break;
        }
        // The same component is returned for every cell, set up for the one being painted.
        return this;
    }
}
