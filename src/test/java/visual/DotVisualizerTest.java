/*
 * Derives one cognema with the small grammar, draws the resulting derivation tree with
 * DotVisualizer, and checks the dot file, the rendered png and the label's icon. The derivation
 * comes from running a ModelingTask directly through call(), after which the query holds it.
 */
package visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import com.google.common.collect.TreeMultimap;

import org.junit.jupiter.api.Test;

import ir.CacheDB;
import modeling.CPoint;
import modeling.CommonStructures;
import modeling.DerivInternals;
import modeling.ExecTrans;
import modeling.ModelingTask;
import modeling.Request;
import modeling.SessionOptions;
import modeling.SmallGrammar;
import syletia.ModelingQuery;

class DotVisualizerTest {

    /**
     * "труба" from "дом сад": дом сад -> крыша сад -> труба сад, two edges, rendered by dot.
     */
    @Test
    void writesDerivationEdgesAndRendersPng() throws Exception {
        SmallGrammar grammar = SmallGrammar.create();
        grammar.storeTokenized(grammar.cognema("труба", "дом сад"));
        CommonStructures structs = CommonStructures.create(grammar.cdb, CacheDB.forTest(grammar.cdb));
        ModelingQuery query = ModelingQuery.create(structs.getCognViews().getTokenized(SmallGrammar.LEM).values(),
                null, structs.getCognViews()).get(0);
        new ModelingTask(new Request(SessionOptions.forNearestBetween(1, 3, null, false), query), structs, null).call();

        DerivInternals deriv = query.getDerivation();
        assertNotNull(deriv);
        // Points are grouped by level, with the root at 0 and each ExecTrans child at its child
        // level; the TreeMultimap keeps the levels in ascending order.
        TreeMultimap<Integer, CPoint> byLevel = TreeMultimap.create();
        byLevel.put(0, deriv.getRoot());
        for (ExecTrans ex : deriv.getDeriv().values()) {
            byLevel.put(ex.getChildLevel(), ex.getChild());
        }
        Path temp = Files.createTempDirectory("dot");
        JLabel label = new JLabel();
        // The number 7 names the output files graph_7.dot and graph_7.png in the temporary folder.
        new DotVisualizer(label, temp + File.separator).draw(byLevel, 7);

        String dot = new String(Files.readAllBytes(temp.resolve("graph_7.dot")), StandardCharsets.UTF_8);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // every "->", here the two derivation steps.
        assertEquals(2, dot.split("->", -1).length - 1, dot);
        // Nodes are written as the quoted hashCode of their CPoint, and the root must start an
        // edge.
        assertTrue(dot.contains("\"" + deriv.getRoot().hashCode() + "\" -> "), dot);
        assertTrue(temp.resolve("graph_7.png").toFile().length() > 0);
        assertNotNull(label.getIcon());
    }
}
