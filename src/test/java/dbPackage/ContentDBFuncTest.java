package dbPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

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
}
