/*
 * Checks the database layer on the work database. Rebuilding an emptied schema creates all listed
 * tables and leaves no descriptor open on snippets.sql. A file load with explicit keys moves the
 * key sequence for addLemma past them. Result rows can be rewound with first, and a failing batch
 * returns false without breaking later queries or batches.
 */
package dbPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Lists;

public class ContentDBFuncTest {

    @Test
    void emptyDatabaseGetsSchemaAndSequencesFollowExplicitKeys() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForWork();
        cdb.execSQL("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
        cdb.checkExistance_Of_Funcs(false);
        cdb.checkExistance_Of_Tables(false);
        assertTrue(cdb.getTables().containsAll(List.of("affix", "basics", "areas", "methods", "figures", "nodes",
                "net", "wordforms", "norm_lemms", "norm_wf", "pcsg_sym", "pcsg_rules", "pcsg_lsym", "stop_words",
                "pcsg_lrules", "pcsg_rec", "pcsg_lrec", "pcsg_synset", "ir_stats")));
        // Counted through /proc/self/fd, so this check depends on a system that provides /proc.
        assertEquals(0, openFiles("snippets.sql"));

        cdb.writeViaFile("basics(key, name)", new StringBuilder("3;кот\n7;рыба\n"));
        // The existing рыба returns its loaded key 7, and the new дом gets 8, so the sequence
        // continues after the largest explicit key; three rows result.
        assertEquals(7, cdb.addLemma("рыба", ""));
        assertEquals(8, cdb.addLemma("дом", ""));
        assertEquals(3, cdb.getCount("basics"));
        cdb.closeConnection();
    }

    /** Open descriptors of this process on files of the given name. */
    public static long openFiles(String name) throws IOException {
        // Each entry in /proc/self/fd is a link to an open file; entries that can't be read, for
        // example because they closed meanwhile, count as not matching.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).endsWith(name);
                } catch (IOException ex) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void readRowsRewindAndFailedBatchLeavesStatementUsable() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForWork();
        cdb.querySQL("SELECT 1 AS key UNION ALL SELECT 2");
        while (cdb.next()) {
        }
        assertTrue(cdb.first());
        assertEquals(1, cdb.getKey());
        cdb.querySQL("SELECT ? AS key", 5);
        assertTrue(cdb.next());
        assertTrue(cdb.first());
        assertEquals(5, cdb.getKey());

        // A batch on a nonexistent table returns false; the next query and batch still succeed,
        // showing the statement stays usable.
        assertFalse(cdb.execBatch(Lists.newArrayList("INSERT INTO no_such_table VALUES (1)")));
        cdb.querySQL("SELECT 4 AS key");
        assertTrue(cdb.next());
        assertEquals(4, cdb.getKey());
        assertTrue(cdb.execBatch(Lists.newArrayList("CREATE TEMP TABLE IF NOT EXISTS after_batch (x int)")));
        cdb.closeConnection();
    }
}
