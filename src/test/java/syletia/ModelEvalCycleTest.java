package syletia;

import dbPackage.ContentDBFunc;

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
            assertTrue(EvalData.fullCycle(cdb, session));
            File[] evals = session.getSessionFolder().listFiles((d, n) -> n.startsWith("eval_"));
            assertEquals(1, evals.length);
            assertTrue(new File(evals[0], "roc.png").isFile());
            assertEquals(1, evals[0].listFiles((d, n) -> n.matches("evalResults_.*\\.xml")).length);
            List<String> hist = Files.readAllLines(new File(evals[0], "histogram.csv").toPath());
            assertTrue(hist.stream().filter(l -> !l.endsWith(";0")).count() > 1, hist.toString());
        } finally {
            FileUtils.deleteDirectory(session.getSessionFolder());
            cdb.closeConnection();
        }
    }
}
