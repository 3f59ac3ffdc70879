package utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import com.google.common.collect.Lists;

/**
 * Finds the components of shown windows for the window tests.
 */
public final class SwingFinder {

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> res = Lists.newArrayList();
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                res.add(type.cast(c));
            }
            if (c instanceof Container) {
                res.addAll(all((Container) c, type, test));
            }
        }
        return res;
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        return all(root, type, c -> true).get(0);
    }

    /** The button or menu item with this text, in any window. */
    public static AbstractButton button(String text) {
        for (Window w : Window.getWindows()) {
            List<AbstractButton> found = all(w, AbstractButton.class, b -> text.equals(b.getText()));
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        throw new AssertionError("No button " + text);
    }

    /** Runs the code on the event thread and waits for it. */
    public static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }
}
