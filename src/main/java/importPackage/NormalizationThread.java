/*
 * Runs as a background thread that turns the lemma-prepared network into normalized tables. It
 * checks for unresolved nodes, maps both ends of every connection to a word form, creating a lemma
 * and word form for nodes that lack one, and sets each connection's probability to its share of
 * its stimulus's total frequency. It then creates and fills the tables for lemmas, word forms,
 * word-form connections and connections merged per lemma pair, each through cdb.writeViaFile.
 * Progress goes through current, total and statusMsg, and errors through status and msg; a set
 * stop flag cuts the merge loop short.
 */
package importPackage;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;
import dbPackage.LemDataFunc;
import dbPackage.NetQueries;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import garnoRix.Lem_Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ralraDex.Connection;
import ralraDex.Lemma;
import ralraDex.WF;

import utils.BaseThread;
import utils.CdbThread;

public class NormalizationThread extends CdbThread {

    private static final Logger logger = LoggerFactory.getLogger(NormalizationThread.class);

    public NormalizationThread(ContentDBFunc cdb) {
        super(cdb);
    }

    /**
     * Builds the map key for a lemma pair; the underscore keeps pairs such as 12,3 and 1,23 apart
     * ("12_3" against "1_23").
     */
    private String composeConnDesc(int stim, int reak) {
        return stim + "_" + reak;
        }

    /**
     * Groups connections by stimulus and sets each one's probability to its frequency divided by
     * the summed frequency of its group; for example, frequencies 3 and 1 from stimulus 5 become
     * 0.75 and 0.25. The connection objects are changed in place, so callers see the new values
     * through their own collections.
     */
    private void normalizeConns(Collection<Connection> conns) {
        HashMultimap<Integer, Connection> normMap = HashMultimap.create();
        for (Connection simple : conns) {
            normMap.put(simple.getStim(), simple);
        }

        for (Integer stim : normMap.keySet()) {
            // sum is a double, so the division below is floating-point whatever type the frequency
            // has.
            double sum = 0;
            Set<Connection> conSet = normMap.get(stim);
            for (Connection simple : conSet) {
                sum += simple.getFreq();
                }
            for (Connection simple : conSet) {
                simple.setProb(simple.getFreq() / sum);
                }
            }
        normMap = null;
        }


    /**
     * Collapses word-form connections into lemma connections: each endpoint is replaced by its
     * word form's lemma key, and connections that land on the same lemma pair have their
     * frequencies summed. For example, raw 10->20 freq 2 and 11->20 freq 5, where word forms 10
     * and 11 share lemma 3 and 20 has lemma 7, become one 3->7 freq 7. Every endpoint must be a
     * key in wfs, or the lookup fails with a NullPointerException. The merged connections are
     * normalized before the map's values are returned.
     */
    private Collection<Connection> lemmatizeAndNormalizeConns(Map<Integer, Connection> rawConns, Map<Integer, WF> wfs) {
        HashMap<String, Connection> tempConns = Maps.newHashMap();

        for (Connection rawConn : rawConns.values()) {
            // Once stop is set, the loop ends and only the connections seen so far are merged and
            // returned.
            if (stop) break;
            int stim = wfs.get(rawConn.getStim()).getLemmaKey();
            int reak = wfs.get(rawConn.getReak()).getLemmaKey();

            String key = composeConnDesc(stim, reak);
            Connection conn = tempConns.get(key);

            if (conn == null) {
                conn = new Connection(-1,
                        stim,
                        reak,
                        rawConn.getFreq(),
                        0);
                tempConns.put(key, conn);
            } else {
                // A fresh Connection carries the summed frequency; its key stays the -1 given to
                // the first one, so every returned connection has key -1.
                conn = new Connection(conn.getKey(),
                        conn.getStim(),
                        conn.getReak(),
                        conn.getFreq() + rawConn.getFreq(),
                        0);
                tempConns.put(key, conn);
            }
        }
        normalizeConns(tempConns.values());
        return tempConns.values();
    }

    @Override
    public void run() {
        status = BaseThread.TThreadStatus.WORK;
        try {
            //проверка на многозначность; узлы без словоформ (alternatives = 0) получают новые леммы ниже
            cdb.querySQL("SELECT * FROM " + NetQueries.NetTypes.PREPARE_LEM.nodesTable() + " WHERE wf IS NULL AND alternatives <> 0");
            // One returned row is enough to stop, and it does so before any table is created or
            // written.
            if (cdb.next()) {
                stop = true;
                status = BaseThread.TThreadStatus.ERROR;

                msg.add("Ошибка: в сети многозначные узлы или узлы без словоформ, лемматизация не будет проведена.");
                return;
            }

            LemDataFunc ldb = cdb.lem();

            Map<Integer, Connection> conns_raw = Maps.newHashMap();

            // total is the number of progress stages; current moves on once per stage below and is
            // read by composeIterationStatus.
            total = 7;
            current = 0;
            statusMsg = "Сохраняем в ОЗУ словоформы и леммы";
            // Each key counter starts at 1 and rises to the largest existing key, so created
            // lemmas and word forms are numbered upward from there; with an existing maximum
            // word-form key of 40, the first created word form gets 41.
            int maxWFKey = 1;
            Map<Integer, WF> wfs = ldb.getWFs();
            for(WF wf:wfs.values())
                maxWFKey = Math.max(maxWFKey,wf.getKey());
            int maxLemmaKey = 1;
            Map<Integer, Lemma> lemms = ldb.getLemms();
            for(Lemma lemma:lemms.values())
                maxLemmaKey = Math.max(maxLemmaKey,lemma.getKey());

            current++;
            statusMsg = "Заполняем norm_conns по lem_nodes, одновременно добавляя элементы в леммы и словоформы";
            Map<Integer, Lem_Node> lemNodes = ldb.getNodes();
            // Remembers the word form created for each node key, so a node that appears in several
            // connections gets one new lemma and word form, not one per connection.
            Map<Integer,Integer> createdWFsByNodes = Maps.newHashMap();
            Map<Integer,Connection> lem_conns = cdb.lem().getConHashMap();
            for(Integer lem_conn_key: lem_conns.keySet()){
                Connection lem_conn = lem_conns.get(lem_conn_key);
                Lem_Node stim = lemNodes.get(lem_conn.getStim());
                Lem_Node reak = lemNodes.get(lem_conn.getReak());
                int rawStim;
                // A node with a word form uses it directly; otherwise the node's own name becomes
                // a new lemma with an empty label and a word form of the same name.
                if(stim.isWFDefined()) {
                    rawStim = stim.getWF();

                }else{
                    // A multi-valued stimulus node ends the whole run with ERROR and the
                    // exception's message; a multi-valued reaction node only adds a message and
                    // skips that connection.
                    if(stim.getAlternatives()!=0)
                        throw new IllegalArgumentException("Ошибка: многозначный узел при проведенной лемматизации["+
                                                            stim.getName()+"]");
                    if(createdWFsByNodes.containsKey(stim.getKey())) {
                        rawStim = createdWFsByNodes.get(stim.getKey());
                    }else{
                        maxLemmaKey++;
                        Lemma newLemma = new Lemma(maxLemmaKey,stim.getName(),"");
                        maxWFKey++;
                        WF newWF = new WF(maxWFKey,newLemma.getKey(),newLemma.getName());
                        lemms.put(newLemma.getKey(),newLemma);
                        wfs.put(newWF.getKey(),newWF);
                        rawStim=newWF.getKey();
                        createdWFsByNodes.put(stim.getKey(),newWF.getKey());
                    }
                }
                int rawReak;
                if(reak.isWFDefined()) {
                    rawReak = reak.getWF();
                }else{
                    if(reak.getAlternatives()!=0){
                        msg.add("Ошибка: многозначный узел при проведенной лемматизации["+
                                                            reak.getName()+"]");
                        continue;
                    }
                    if(createdWFsByNodes.containsKey(reak.getKey())) {
                        rawReak = createdWFsByNodes.get(reak.getKey());
                    }else{
                        maxLemmaKey++;
                        Lemma newLemma = new Lemma(maxLemmaKey,reak.getName(),"");
                        maxWFKey++;
                        WF newWF = new WF(maxWFKey,newLemma.getKey(),newLemma.getName());
                        lemms.put(newLemma.getKey(),newLemma);
                        wfs.put(newWF.getKey(),newWF);
                        rawReak=newWF.getKey();
                        createdWFsByNodes.put(reak.getKey(),newWF.getKey());
                    }
                }
                // Keeps the lemma-network key and frequency but points to word-form keys; the
                // probability of -1 is overwritten by normalizeConns below.
                Connection newConn = new Connection(
                        lem_conn.getKey(),
                        rawStim,
                        rawReak,
                        lem_conn.getFreq(),
                        -1);
                conns_raw.put(lem_conn_key,newConn);
            }
            // Must come before the NORM_RAW write, whose rows include the probability.
            normalizeConns(conns_raw.values());

            current++;
            statusMsg = "Запись в базу лемм";
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "norm_lemms");
            // Each table is sent as one text block: rows are joined by newlines with no trailing
            // one, and fields are split by semicolons in the column order named in the
            // writeViaFile call.
            StringBuilder fileContent = new StringBuilder();
            for (Lemma lemma : lemms.values()) {
                if (fileContent.length() > 0) {
                    fileContent.append("\n");
                }
                fileContent.append(lemma.getKey()).append(";").
                        append(DatabaseFunc.code(lemma.getName())).append(";").
                        append(DatabaseFunc.code(lemma.getLabel()));
            }
            cdb.writeViaFile("norm_lemms(key, name, label)", fileContent);

            current++;
            statusMsg = "Запись в базу словоформ и нелемматизированных связей";
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, "norm_wf");
            fileContent = new StringBuilder();
            for (WF wf : wfs.values()) {
                if (fileContent.length() > 0) {
                    fileContent.append("\n");
                }
                fileContent.append(wf.getKey()).append(";").
                        append(wf.getLemmaKey()).append(";").
                        append(DatabaseFunc.code(wf.getName()));
            }
            cdb.writeViaFile("norm_wf(key, lemma, name)", fileContent);

            current++;
            statusMsg = "Запись в базу нелемматизированных связей";
            NetQueries.NetTypes netType = NetQueries.NetTypes.NORM_RAW;
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, netType.connTable());
            fileContent = new StringBuilder();
            for (Connection conn : conns_raw.values()) {
                if (fileContent.length() > 0) {
                    fileContent.append("\n");
                }
                fileContent.append(conn.getKey()).append(";").append(conn.getStim()).
                        append(";").append(conn.getReak()).append(";").append(conn.getFreq()).
                        append(";").append(conn.getProb());
            }
            cdb.writeViaFile(netType.connTable() + "(key, " + netType.getDataFieldsList() + ")",
                    fileContent);

            current++;
            statusMsg = "Запись в базу лемматизированных связей";

            // Runs after the loop above because wfs now also holds the created word forms that
            // some raw connections point to.
            Collection<Connection> lemNormConns = lemmatizeAndNormalizeConns(conns_raw, wfs);

            netType = NetQueries.NetTypes.LEMMATIZED;
            cdb.createDBElement(ContentDBFunc.DBElementType.TABLE, netType.connTable());
            fileContent = new StringBuilder();
            for (Connection conn : lemNormConns) {
                if (fileContent.length() > 0) {
                    fileContent.append("\n");
                }
                // No key column is written, because every merged connection carries key -1.
                fileContent.append(conn.getStim()).append(";").append(conn.getReak()).
                        append(";").append(conn.getFreq()).append(";").append(conn.getProb());
            }

            cdb.writeViaFile(netType.connTable() + "(" + netType.getDataFieldsList() + ")",
                    fileContent);

            current++;
            msg.add("Число исходных связей [norm_conns]:" + cdb.getCount("norm_conns"));
            msg.add("Число лемматизированных связей [norm_lconns]:" + cdb.getCount("norm_lconns"));
            msg.add("Лемм [norm_lemms]:" + cdb.getCount("norm_lemms"));
            msg.add("Словоформ [norm_wf]:" + cdb.getCount("norm_wf"));

        } catch (SQLException ex) {
            // An SQL error is only logged, so msg gets no text for it.
            logger.error(ex.toString());
            status = BaseThread.TThreadStatus.ERROR;
        } catch (IllegalArgumentException ex) {
            msg.add(ex.getMessage());
            status = BaseThread.TThreadStatus.ERROR;
        }
    }

    @Override
    public void composeIterationStatus() {
        // Replaces statusMsg with a stage counter, such as 3 of 7, dropping the stage description
        // that run set.
        statusMsg = "Обработано " + String.valueOf(current) +
                " из " + String.valueOf(total);
    }

    /**
     * Left empty; run appends its messages to msg directly.
     */
    @Override
    public void addMsg(String message) {
    }

    @Override
    public void setMsg(String msg) {
    }

}
