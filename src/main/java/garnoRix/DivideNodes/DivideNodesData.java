/*
 * Holds an editable split of the connections around one network node among several target entries,
 * then commits that split to the database. The constructor builds one wfWithConns per input item
 * with its lemma loaded, finds the source node by the first item's name, and fills a free pool
 * with that node's connections as name strings. moveConnToWF and freeConnFromWF shift frequency
 * between the pool and an entry's list, merging matching connections, and notify observers after
 * each change. fixToDB checks totals against the database, writes a text script, creates a node
 * for each non-empty entry, copies connections onto it, deletes the source node and verifies the
 * result.
 */
package garnoRix.DivideNodes;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;
import dbPackage.LemDataFunc;

import importPackage.ImportThread;

import java.io.BufferedWriter;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ralraDex.Connection;
import ralraDex.Connection_String;
import ralraDex.WF_Lem_inside;
import ralraDex.wfWithConns;

import utils.FileFuncs;

public class DivideNodesData extends Observable {
    private static final Logger logger = LoggerFactory.getLogger(DivideNodesData.class);

    /**
     * Target entries, each with its own connection list; a position in this list is the wfIndex
     * that the move and free methods take.
     */
    private List<wfWithConns> arrWFs;
    /**
     * Free pool of the source node's connections not yet assigned to an entry; items leave it when
     * their frequency drops to zero or below.
     */
    private List<Connection_String> arrConns;

    private String wfName;
    /**
     * Key of the node being split; its connections are redirected to the new nodes and it is
     * deleted in fixToDB.
     */
    private int sourceNode;

    private ContentDBFunc cdb;
    private LemDataFunc ldb;

    /**
     * Becomes true only after fixToDB passes every check.
     */
    public boolean complete = false;

    private File scriptsFolder;

    /**
     * Returns a new list holding the same Connection_String objects, so changes to an item's freq
     * are seen here, but reordering the returned list is not.
     */
    public List<Connection_String> getConns() {
        return Lists.newArrayList(arrConns);
    }

    public List<wfWithConns> getWFs() {
        return Lists.newArrayList(arrWFs);
    }

    /**
     * Получаем данные для разделения лемм для основной эмегы. Записываем их в массивы.
     * Эмегу, по которой строим лемму, потом из базы мы удаляем. Поэтому запоминаем ее здесь.
     * @param arrInitWFs входной массив обозначений
     * @param cdb
     * @param divideNodesFolder папка, куда будем записывать информацию о разделении
     */
    public DivideNodesData(ArrayList<WF_Lem_inside> arrInitWFs, ContentDBFunc cdb, File divideNodesFolder) {
        scriptsFolder = divideNodesFolder;
        arrWFs = Lists.newArrayList();
        arrConns = Lists.newArrayList();

        for (WF_Lem_inside wf : arrInitWFs) {
            wfWithConns wfc = new wfWithConns(wf.getKey(), wf.getLemmaKey(), wf.getName());

            // Set inside the loop, so cdb and ldb stay unset when the input list is empty; the
            // methods that use them need non-empty input.
            this.cdb = cdb;
            ldb = cdb.lem();

            wfc.setLemma(ldb.getLemma(wfc.getLemmaKey()));
            arrWFs.add(wfc);
        }

        if (arrWFs.size() > 0) {
            // The first entry's name stands for the whole group; the source node and the totals in
            // fixToDB are looked up by it.
            wfName = arrWFs.get(0).getName();

            // берем нужные для работы данные
            sourceNode = ldb.getNodeWithoutWF(wfName);

            // Берём связи около нужной вершины
            ArrayList<Connection> arrNet = ldb.getConns(sourceNode);

            // Node keys are turned into names for display, but the original key is kept so fixToDB
            // can fetch the source connection again.
            for (Connection simple : arrNet) {
                String stim = ldb.getNode(simple.getStim()).getName();
                String reak = ldb.getNode(simple.getReak()).getName();
                Connection_String temp = new Connection_String(simple.getKey(), stim, reak, simple.getFreq());
                arrConns.add(temp);
            }
        }

        signalChanges();
    }

    /**
     * Treats the entries as one flat list in which each entry takes one row plus one row per
     * connection. Example with entries holding 2 and 1 connections: pos 0 is the first entry's row
     * (false), 1 and 2 are its connections (true), 3 becomes 0 after subtracting 3 (false), 4 is
     * true, and 5 runs past the end (false).
     */
    public boolean isConn(int pos) {
        boolean res = false;

        for (wfWithConns wf : arrWFs) {
            if (pos == 0) {
                res = false;
                break;
            }

            // the word form's own row, then its connection rows
            if (pos <= wf.getArrConns().size()) {
                res = true;
                break;
            }
            pos -= 1 + wf.getArrConns().size();
        }

        return res;
    }

    /**
     * Ищем такую же связь в леммах
     * @param wfIndex - в какой лемме ищем
     * @param connIndex -какую связь из имеющихся сравниваем с остальными
     * @return
     */
    private int findSuchConn(int wfIndex, int connIndex) {
        // Returns the index of the first connection in the entry for which hasSameNodeNames holds
        // against pool item connIndex, or -1 when there is none.
        int iConn = -1;
        Connection_String conn = arrConns.get(connIndex);
        wfWithConns wfc = arrWFs.get(wfIndex);

        int i = 0;
        for (Connection_String c : wfc.getArrConns()) {
            if (c.hasSameNodeNames(conn)) {
                iConn = i;
                break;
            }
            i++;
        }

        return iConn;
    }

    /**
     * Находим в свободных связях нужную
     * @param wfIndex
     * @param connIndex
     * @return
     */
    private int findSuchFreeConn(int wfIndex, int connIndex) {
        // The reverse of findSuchConn: searches the free pool for the first match to connection
        // connIndex of the given entry.
        int iConn = -1;
        Connection_String conn = arrWFs.get(wfIndex).getArrConns().get(connIndex);

        int i = 0;
        for (Connection_String c : arrConns) {
            if (c.hasSameNodeNames(conn)) {
                iConn = i;
                break;
            }
            i++;
        }

        return iConn;
    }

    /**
     * Перемещаем связи из свободных в лемму
     * @param wfIndex
     * @param connIndexes массив с номерами связей, которые будем перемещать
     * @param freq -указанная вручную частота при одиночном перемещении
     */
    public void moveConnToWF(int wfIndex, ArrayList<Integer> connIndexes, int freq) {
        // Counts pool items removed so far; connIndexes must be ascending indexes into the pool as
        // it was before the call, because each removal shifts later items down by one. Example:
        // for [2, 5], if item 2 is removed, item 5 is then found at 4.
        int delta = 0;

        for (int connIndex : connIndexes) {
            connIndex -= delta; // установка правильной сдвинутой позиции

            // если перемещаем несколько связей сразу, то не учитываем частоту
            if (connIndexes.size() > 1)
                freq = arrConns.get(connIndex).freq;

            int iConn = findSuchConn(wfIndex, connIndex);
            Connection_String conn = arrConns.get(connIndex);

            if (iConn == -1) {
                // если такой связи раньше не было
                Connection_String newConn = new Connection_String(conn.key, conn.stim, conn.reak, freq);
                arrWFs.get(wfIndex).getArrConns().add(newConn);
                conn.freq -= freq;
            } else {
                // если уже имеется такая связь
                Connection_String destConn = arrWFs.get(wfIndex).getArrConns().get(iConn);
                destConn.freq += freq;
                conn.freq -= freq;
            }

            // A single move of part of the frequency leaves the rest in the pool. Example: moving
            // 2 from a pool item of 5 leaves 3 and the item stays.
            if (conn.freq <= 0) {
                arrConns.remove(connIndex);
                delta++;
            }
        }

        signalChanges();
    }

    /**
     * Moves freq of one connection from an entry back to the pool, merging with a pool item that
     * matches; the entry's connection is removed once its frequency reaches zero or below.
     */
    public void freeConnFromWF(int wfIndex, int connIndex, int freq) {
        int iConn = findSuchFreeConn(wfIndex, connIndex);
        Connection_String conn = arrWFs.get(wfIndex).getArrConns().get(connIndex);

        if (iConn == -1) {
            // если такой связи раньше не было
            Connection_String newConn = new Connection_String(conn.key, conn.stim, conn.reak, freq);
            arrConns.add(newConn);
            conn.freq -= freq;
        } else {
            // если уже имеется такая связь
            Connection_String destConn = arrConns.get(iConn);
            destConn.freq += freq;
            conn.freq -= freq;
        }

        if (conn.freq <= 0) {
            arrWFs.get(wfIndex).getArrConns().remove(connIndex);
        }

        signalChanges();
    }

    /**
     * Функция пишет информацию о разделении в текстовый файл.
     * Логика такая: сначала ищем номер, под которым запишем обозначение.
     * @return успешность записи.
     */
    private boolean writeScript() {
        // Name is the index from FileFuncs.getNewFileIndex, a space, wfName and ".txt".
        String fileName = String.valueOf(FileFuncs.getNewFileIndex(scriptsFolder)) + " " + wfName + ".txt";
        File filePath = new File(scriptsFolder, fileName);

        try {
            BufferedWriter writer = FileFuncs.createBufferedWriter(filePath, FileFuncs.EncType.CP1251, false);
            // Layout: the name on the first line, then for each entry a "# lemma->label" header
            // followed by one "stim->reak->freq" line per connection.
            writer.write(wfName + "\n");

            for (wfWithConns wfc : arrWFs) {
                writer.write("# " + wfc.getLemma().getName() + "->" + wfc.getLemma().getLabel() + " \n");
                for (Connection_String conn : wfc.getArrConns()) {
                    writer.write(conn.stim + "->" + conn.reak + "->" + String.valueOf(conn.freq) + "\n");
                }
            }

            writer.flush();
            writer.close();

            return true;
        }
        catch (Exception ex) {
            // Any failure is logged and reported as false, which makes fixToDB abort before
            // touching the database.
            logger.error(ex.toString());
            return false;
        }
    }

    // Записываем изменения в БД
    public boolean fixToDB() throws SQLException, Exception {
        // Totals are taken over non-empty entries only; entries with no connections get no node.
        boolean res = false;

        int connsMustBe = 0;
        int nodesMustBe = 0;
        int freqMustBe = 0;

        // Names are "stim->reak", so the same pair in two entries counts once here.
        Set<String> connsSet = Sets.newHashSet();

        // дополнительная проверка перед фиксированием
        for (wfWithConns wfc : arrWFs) {
            if (wfc.getArrConns().size() > 0) {
                nodesMustBe++;
                connsMustBe += wfc.getArrConns().size();
                for (Connection_String conn : wfc.getArrConns()) {
                    freqMustBe += conn.freq;
                    String name = conn.stim + "->" + conn.reak;
                    connsSet.add(name);
                }
            }
        }

        // Any non-empty status string rejects the whole operation.
        String status = ImportThread.checkDivideInfo(cdb, wfName, connsSet);
        if (status.length() != 0) {
            throw new Exception("Не все связи будут присутствовать в скрипте. Операция отклонена. " + status);
        }

        // Frequency left in the free pool is not in freqMustBe, so the entries alone must reach
        // the database total.
        int freq = ldb.getTotalFreq(wfName);
        if (freqMustBe != freq) {
            throw new Exception("В базе данных и скрипте не совпадает сумма частот. Операция отклонена.");
        }

        // сначала записываем скрипт
        if (!writeScript()) {
            throw new Exception("Ошибка сохранения скрипта.");
        }

        for (wfWithConns wfc : arrWFs) {
            int i = 0;

            if (wfc.getArrConns().size() > 0) {
                int nodeKey = wfc.createLemNode(ldb);

                for (Connection_String conn : wfc.getArrConns()) {
                    // The original connection gives the real node keys; an end equal to sourceNode
                    // is redirected to the new node, any other end is kept.
                    Connection source = ldb.getConn(conn.key);

                    int stim;
                    if (source.getStim() == sourceNode) {
                        stim = nodeKey;
                    } else {
                        stim = source.getStim();
                    }

                    int reak;
                    if (source.getReak() == sourceNode) {
                        reak = nodeKey;
                    } else {
                        reak = source.getReak();
                    }

                    Connection newConn = new Connection(-1, stim, reak, conn.freq, -1.0);
                    ldb.fixConnToDB(newConn);

                    i++;
                }
            }

        }
        // Deleted only after every copy is made, so the source connections can still be read
        // inside the loop.
        ldb.deleteLemNode(sourceNode, true);

        // Example: two non-empty entries with 3 and 2 connections must leave 2 nodes and 5
        // connections under wfName.
        int reallyNodes = ldb.getNodesCount(wfName);
        int reallyConns = ldb.getConnsCount(wfName);
        int reallyFreq = ldb.getTotalFreq(wfName);
        if (nodesMustBe == reallyNodes &&
                connsMustBe == reallyConns &&
                reallyFreq == freqMustBe) {
            res = true;

            // Even with matching counts, a broken network raises an exception, so complete stays
            // false.
            if (ldb.netBrocken())
                throw new Exception("Ошибка: в сети присутствует испорченная связь");
        } else {
            throw new Exception("Ошибка сохранения изменений: несовпадение контрольных сумм");
        }

        complete = true;
        signalChanges();

        return res;
    }

    public final void signalChanges() {
        // Observable sends nothing unless setChanged is called first.
        setChanged();
        notifyObservers();
    }
}
