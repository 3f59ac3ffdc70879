/*
 * Shows a search graph by writing it as a Graphviz DOT file, rendering that file to PNG with the
 * external dot program, and putting the image on a Swing label. Files go to tempFolder and are
 * named after the current cognema, so each draw for the same number overwrites the previous pair.
 */
package visual;

import com.google.common.collect.TreeMultimap;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import jalmeTec.PosTrans;

import modeling.CPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.FileFuncs;

public class DotVisualizer implements SearchGraphVisualizer {

	private static final Logger logger = LoggerFactory.getLogger(DotVisualizer.class);



	private final JLabel label;
	private final String tempFolder;

	public DotVisualizer(JLabel label, String tempFolder) {
		this.label = label;
		this.tempFolder = tempFolder;
	}

	@Override
	public void draw(TreeMultimap<Integer, CPoint> pointsByLevel, int currentCognema) {
		// tempFolder is joined without a separator, so it must end with one; cognema 7 gives
		// tempFolder + "graph_7".
		String dotFilename = tempFolder + "graph_" + String.valueOf(currentCognema);
		try {
			// The .dot file has to exist before dot runs on it, and the .png before it is loaded.
			FileFuncs.createFile(new File(dotFilename + ".dot"), composeGraphDesc(pointsByLevel).toString(), FileFuncs.EncType.UTF8);
			drawPNG(dotFilename);
			ImageIcon icon = createImageIcon(dotFilename + ".png");
			label.setIcon(icon);
		} catch (IOException ex) {
			logger.error("Error while saving graph-description. {}", ex.toString());
		}

	}

	protected ImageIcon createImageIcon(String path) {
		try {
			BufferedImage image = ImageIO.read(new File(path));
			return new ImageIcon(image);
		} catch (IOException ex) {
			logger.error(ex.toString());
			// A null icon clears the label, for example when dot produced no PNG.
			return null;
		}
	}

	/**
	 * Renders the given .dot file into a .png file with the external "dot" tool.
	 */
	private void drawPNG(String dotFile) {
		try {
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec("dot " + dotFile + ".dot -o" + dotFile + ".png -Tpng:cairo:gd");
			BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));

			String line = null;

			// The output is drained before waitFor so the child process cannot stall on a full
			// pipe; failures are printed, never thrown.
			while ((line = input.readLine()) != null) {
				System.out.println(line);
			}

			int exitVal = pr.waitFor();
			if (exitVal != 0) {
				System.out.println("Exited with error code " + exitVal);
			}

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	private StringBuilder composeGraphDesc(TreeMultimap<Integer, CPoint> pointsByLevel) {
		final StringBuilder sBuilder = new StringBuilder();
		// Nodes are named by point hashCode and only edges are written, so a point without a drawn
		// edge does not appear, and points with equal hash codes merge.
		sBuilder.append("digraph G{");

		for (Integer level : pointsByLevel.keySet()) {
			for (CPoint cp : pointsByLevel.get(level)) {
				// Null transforms are treated as none.
				for (PosTrans t : cp.getTransforms() == null ? new PosTrans[0] : cp.getTransforms()) {
					// Only transformations leading to drawn points become edges.
					if (pointsByLevel.containsValue(t.getChild())) {
						sBuilder.append("\"").append(cp.hashCode()).append("\" -> \"")
								.append(t.getChild().hashCode()).append("\";");
					}
				}
			}
		}

		sBuilder.append("}");

		return sBuilder;
	}

}
