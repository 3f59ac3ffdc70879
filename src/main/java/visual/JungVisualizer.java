/*
 * Shows a search graph in a Swing panel with the JUNG library. draw builds a fresh directed graph
 * with one vertex per point, keyed by hashCode, and an edge for each transformation whose child is
 * also a vertex. renderGraph then lays the graph out on a circle, paints vertices green and edges
 * dashed, labels both, and replaces whatever the panel held before.
 */
package visual;

import com.google.common.collect.TreeMultimap;

import edu.uci.ics.jung.algorithms.layout.CircleLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.SparseGraph;
import edu.uci.ics.jung.graph.util.EdgeType;
import edu.uci.ics.jung.visualization.BasicVisualizationServer;
import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Paint;
import java.awt.Stroke;

import javax.swing.JPanel;

import jalmeTec.PosTrans;

import modeling.CPoint;

import org.apache.commons.collections15.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JungVisualizer implements SearchGraphVisualizer {
	private static final Logger logger = LoggerFactory.getLogger(JungVisualizer.class);

	private final JPanel panel;

	/**
	 * Replaced on each draw and read by renderGraph, so renderGraph has to run after draw has
	 * built it.
	 */
	private Graph<Integer, String> graph;

	public JungVisualizer(JPanel panel) {
		this.panel = panel;
	}

	@Override
	public void draw(TreeMultimap<Integer, CPoint> pointsByLevel, int currentCognema) {
		graph = new SparseGraph<Integer, String>();

		for (CPoint cp : pointsByLevel.values()) {
			// Vertices are hash codes, so points with equal hash codes share one vertex; adding
			// every vertex first lets the edge loop test any child.
			graph.addVertex(cp.hashCode());
		}
		
		for (Integer level : pointsByLevel.keySet()) {
			for (CPoint cp : pointsByLevel.get(level)) {
				for (PosTrans t : cp.getTransforms() == null ? new PosTrans[0] : cp.getTransforms()) {
					// Only transformations leading to drawn points become edges.
					if (graph.containsVertex(t.getChild().hashCode())) {
						// The edge id is the text "parent->child", which also becomes the edge
						// label.
						graph.addEdge(cp.hashCode() + "->" + t.getChild().hashCode(), cp.hashCode(),
								t.getChild().hashCode(), EdgeType.DIRECTED);
					}
				}
			}
		}

		renderGraph();


	}

	private void renderGraph() {
		Layout<Integer, String> layout = new CircleLayout(graph);
		// A 300 by 300 layout inside a 350 by 350 view leaves a margin around the circle.
		layout.setSize(new Dimension(300, 300)); // sets the initial size of the space
		// The BasicVisualizationServer<V,E> is parameterized by the vertex and edge types
		BasicVisualizationServer<Integer, String> vv
				= new BasicVisualizationServer<Integer, String>(layout);
		vv.setPreferredSize(new Dimension(350, 350)); //Sets the viewing area size


		// Setup up a new vertex to paint transformer...
		Transformer<Integer, Paint> vertexPaint = new VertexPaintTransformer();

		// Set up a new stroke Transformer for the edges
		float dash[] = {10.0f};
		// A single dash length of 10 makes dashes and gaps both 10 units long, starting at phase
		// 0.
		Stroke edgeStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
		Transformer<String, Stroke> edgeStrokeTransformer
				= new EdgeStrokeTransformer(edgeStroke);

		vv.getRenderContext().setVertexFillPaintTransformer(vertexPaint);
		vv.getRenderContext().setEdgeStrokeTransformer(edgeStrokeTransformer);
		// render vertex and edge labels
		vv.getRenderContext().setVertexLabelTransformer(new ToStringLabeller());
		vv.getRenderContext().setEdgeLabelTransformer(new ToStringLabeller());
		vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.CNTR);

		// FlowLayout centres the single viewer in the panel.
		panel.setLayout(new FlowLayout());
		// The viewer of an earlier draw is replaced.
		panel.removeAll();
		panel.add(vv);
		// revalidate and repaint make Swing lay out and show the swapped component.
		panel.revalidate();
		panel.repaint();
	}

	private static class VertexPaintTransformer implements Transformer<Integer, Paint> {
		public VertexPaintTransformer() {
		}

		@Override
		public Paint transform(Integer vertex) {
			// Every vertex gets the same colour, whatever its value.
			return Color.GREEN;
		}
	}

	private static class EdgeStrokeTransformer implements Transformer<String, Stroke> {
		private final Stroke edgeStroke;

		public EdgeStrokeTransformer(Stroke edgeStroke) {
			this.edgeStroke = edgeStroke;
		}

		@Override
		public Stroke transform(String edge) {
			// Every edge shares the one stroke given at construction.
			return edgeStroke;
		}
	}

}
