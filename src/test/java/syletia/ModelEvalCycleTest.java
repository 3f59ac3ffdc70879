/*
 * Runs the model evaluation cycle through EvalData on a fresh database and session, then checks
 * the session's evaluation folders. A successful cycle leaves a ROC image, one results XML and a
 * histogram. A cycle that gets no model leaves no folder. The third test fills the test cache
 * before the cycle.
 */
package syletia;

import dbPackage.ContentDBFunc;

import ir.CacheDB;
import ir.CacheEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import report.SessionContainer;

import static org.junit.jupiter.api.Assertions.*;

class ModelEvalCycleTest {

    @Test
    void fullCycleWritesEvaluation() throws Exception {
        ContentDBFunc cdb = EvalData.create();
        SessionContainer session = EvalData.newSession();
        try {
            // fullCycle returns true here, while the same call with 1 returns false in the next
            // test; one cycle must leave exactly one evaluation folder.
            assertTrue(EvalData.fullCycle(cdb, session, -1));
            File[] evals = EvalData.evals(session);
            assertEquals(1, evals.length);
            assertTrue(new File(evals[0], "roc.png").isFile());
            assertEquals(1, evals[0].listFiles((d, n) -> n.matches("evalResults_.*\\.xml")).length);
            List<String> hist = Files.readAllLines(new File(evals[0], "histogram.csv").toPath());
            // Counts the histogram lines whose last field is not 0; more than one must remain, and
            // a failure message prints the whole file.
            assertTrue(hist.stream().filter(l -> !l.endsWith(";0")).count() > 1, hist.toString());
        } finally {
            // Runs even after a failed assertion, so no session folder or open connection outlives
            // the test.
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }

    /** One cognema gives no training reports, so no model and no evaluation. */
    @Test
    void fullCycleOnTooFewCognemasGivesNoEvaluation() throws Exception {
        ContentDBFunc cdb = EvalData.create();
        SessionContainer session = EvalData.newSession();
        try {
            assertFalse(EvalData.fullCycle(cdb, session, 1));
            assertEquals(0, EvalData.evals(session).length);
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }

    /** The cache holds the counts of the cognema "дом" only: its report alone has statistics. */
    @Test
    void fullCycleEvaluatesReportsOfWhichSomeHaveStatistics() throws Exception {
        ContentDBFunc cdb = EvalData.create();
        SessionContainer session = EvalData.newSession();
        CacheDB cache = CacheDB.forTest(cdb);
        // The sense alone gets 100, and each of the 11 units paired with it gets i + 1, from 1 for
        // сад to 11 for гриб.
        cache.reportResult(new CacheEntity.ID(List.of("дом")), 100);
        String[] units = {"сад", "река", "лес", "стена", "почва", "берег", "поляна", "крыша", "дерево", "вода", "гриб"};
        for (int i = 0; i < units.length; i++) {
            cache.reportResult(new CacheEntity.ID(List.of("дом"), List.of(units[i])), i + 1);
        }
        try {
            assertTrue(EvalData.fullCycle(cdb, session, -1));
            assertEquals(1, EvalData.evals(session).length);
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }
}
