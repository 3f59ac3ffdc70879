/*
 * Pairs a lemma name and label with a list of string connections and an index-parallel list of
 * node keys, and writes those connections to the database against a given node key.
 */
package garnoRix.DivideNodes;

import com.google.common.collect.Lists;

import dbPackage.LemDataFunc;

import java.sql.SQLException;
import java.util.ArrayList;

import ralraDex.Connection;
import ralraDex.Connection_String;

import utils.MyFuncs;

public class LemmaWithConns {
    String lemma;
    String label;
    ArrayList<Connection_String> arrConns;
    /**
     * Item i is the key used for the end of connection i whose name is not nodeName, so addConn
     * and addStable must be called in the same order.
     */
    ArrayList<Integer> stableNodes;

    public LemmaWithConns(String lemma, String label) {
        this.lemma = lemma;
        this.label = label;
        arrConns = Lists.newArrayList();
        stableNodes = Lists.newArrayList();
    }

    public void addConn(Connection_String conn) {
        arrConns.add(conn);
    }

    public void addStable(int key) {
        stableNodes.add(key);
    }

    public ArrayList<Integer> getStableNodes() {
        return stableNodes;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public Connection_String getConn(int index) {
        if (index >= 0 && index < arrConns.size()) {
            return arrConns.get(index);
        } else {
            return null;
        }
    }

    public int getConnsCount() {
        return arrConns.size();
    }

    public String getLemma() {
        return lemma;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<Connection_String> getArrConns() {
        return arrConns;
    }

    /**
     * Записывает в базу перечень связей для конкретной леммы.
     * @param ldb
     * @throws SQLException
     */
    public void createConns(String nodeName, int nodeKey, LemDataFunc ldb) throws SQLException {

        // Example: if stim equals nodeName and reak does not, the connection becomes (nodeKey,
        // stableNodes[i]); if both ends equal nodeName, both become nodeKey.
        for (int i = 0; i < arrConns.size(); i++) {
            Connection_String conn = arrConns.get(i);

            int stimKey;
            if (MyFuncs.isEqual(conn.stim, nodeName)) {
                stimKey = nodeKey;
            } else {
                stimKey = stableNodes.get(i);
            }

            int reakKey;
            if (MyFuncs.isEqual(conn.reak, nodeName)) {
                reakKey = nodeKey;
            } else {
                reakKey = stableNodes.get(i);
            }

            // A key of -1 only prints a message; the connection is still written.
            if (stimKey == -1 || reakKey == -1) {
                System.out.print("\n Сформирована неверная связь");
            }

            Connection newConn = new Connection(-1, stimKey, reakKey, conn.freq, -1.0);
            ldb.fixConnToDB(newConn);
        }

    }

}
