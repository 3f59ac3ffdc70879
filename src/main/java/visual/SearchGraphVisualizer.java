/*
 * Contract for drawing search points grouped by level for one cognema.
 */
package visual;

import com.google.common.collect.TreeMultimap;

import modeling.CPoint;

public interface SearchGraphVisualizer {
	void draw(TreeMultimap<Integer, CPoint> pointsByLevel, int currentCognema);
}
