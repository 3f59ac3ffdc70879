package dbPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Lists;

class ContentDBFuncTest {

    @Test
    void emptyDatabaseGetsSchemaAndSequencesFollowExplicitKeys() throws Exception {
        ContentDBFunc cdb = ContentDBFunc.createForWork();
        cdb.execSQL("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
        cdb.checkExistance_Of_Funcs(false);
        cdb.checkExistance_Of_Tables(false);
        assertTrue(cdb.getTables().containsAll(List.of("affix", "basics", "areas", "methods", "figures", "nodes",
                "net", "wordforms", "norm_lemms", "norm_wf", "pcsg_sym", "pcsg_rules", "pcsg_lsym", "stop_words",
                "pcsg_lrules", "pcsg_rec", "pcsg_lrec", "pcsg_synset", "ir_stats")));

        cdb.writeViaFile("basics(key, name)", new StringBuilder("3;кот\n7;рыба\n"));
        assertEquals(7, cdb.addLemma("рыба", ""));
        assertEquals(8, cdb.addLemma("дом", ""));
        assertEquals(3, cdb.getCount("basics"));
        cdb.closeConnection();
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

        assertFalse(cdb.execBatch(Lists.newArrayList("INSERT INTO no_such_table VALUES (1)")));
        cdb.querySQL("SELECT 4 AS key");
        assertTrue(cdb.next());
        assertEquals(4, cdb.getKey());
        assertTrue(cdb.execBatch(Lists.newArrayList("CREATE TEMP TABLE IF NOT EXISTS after_batch (x int)")));
        cdb.closeConnection();
    }
}
