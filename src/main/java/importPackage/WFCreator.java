/*
 * Generates inflected word forms of a lemma from affix rules stored in the affix table. The
 * constructor loads every rule once into affixMap, keyed by lowercased flag. createWFs walks the
 * flag string, applies each rule of each flag through checkAffix, and gathers the encoded results
 * in one set, so duplicates collapse. checkAffix tests the word's ending against the rule's
 * pattern and the preceding character, then swaps the ending.
 */
package importPackage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.MyFuncs;

public class WFCreator {

    private ContentDBFunc cdb;
    /**
     * Flag to list of rules; each rule is five lowercased strings in the order prev, not_prev,
     * old_piece, cut_piece, add_piece, which checkAffix reads by position.
     */
    Map<String, List<List<String>>> affixMap;

    public WFCreator(ContentDBFunc cdb) {
        this.cdb = cdb;

        // Loaded once; later changes to the affix table are not seen by this object.
        this.affixMap = getAffixMap();
    }

    public HashSet<String> createWFs(String lemma, String flags) {

        HashSet<String> allWFs = Sets.newHashSet();

        for (int i = 0; i < flags.length(); i++) {

            // One character at a time, lowercased to match the lowercased keys, so "A" and "a"
            // select the same rules; flags without rules are skipped, and an empty string gives an
            // empty set.
            String flag = flags.substring(i, i + 1).toLowerCase();

            if (affixMap.containsKey(flag)) { //правило есть

                List<List<String>> vct = affixMap.get(flag); //все правила affix для данного флага

                //формы слова по каждому правилу добавляются в allWFs
                for (int j = 0; j < vct.size(); j++) {

                    Set<String> newWFs = checkAffix(lemma, vct.get(j));

                    for (String wf : newWFs) {

                        // Each form passes through DatabaseFunc.code before it is stored.
                        allWFs.add(DatabaseFunc.code(wf));
                    }

                }
            }

        }

        return allWFs;

    }

    /**
     * Returns a set holding the new form when the rule applies, otherwise an empty set.
     */
    private Set<String> checkAffix(String wf, List<String> arr) {

        boolean res = false;

        String prev = arr.get(0);
        String not_prev = arr.get(1);
        String old_piece = arr.get(2);
        String cut_piece = arr.get(3);
        String add_piece = arr.get(4);
        
        // A lone "-" in add_piece means nothing is appended.
        if (add_piece.compareTo("-")==0) {
            add_piece = "";
        }

        HashSet<String> wfs = Sets.newHashSet();
        //проверка окончания old_piece и символа перед ним по prev и not_prev

        boolean prev_ok = false;
        boolean old_piece_ok = false;

        // 1.1 old_piece
        if (old_piece.isEmpty()) {
            old_piece_ok = true;
        } else {
            //берем кусок в слове с соответствующей длиной
            String s = MyFuncs.SubString(wf, wf.length() - old_piece.length(), wf.length() - 1);
            if (likeOldPiece(s, old_piece)) { //условия выполняются, правило можно применить
                old_piece_ok = true;
            }
        }

        if (old_piece_ok) { //если по прежней части условие выполнено, продолжаем

            //проверка prev, not_prev
            //символ перед old_piece
            String s = MyFuncs.SubString(wf, wf.length() - old_piece.length() - 1, wf.length() - old_piece.length() - 1);
            
            if (prev.isEmpty()) {
                prev_ok = true;
            } else {
                if (prev.contains(s)) {
                    prev_ok = true;
                }
            }
            
            boolean not_prev_ok;
            
            if (not_prev.isEmpty()) {
                not_prev_ok = true;
            } else {
                if (!not_prev.contains(s)) {
                    not_prev_ok = true;
                } else {
                    not_prev_ok = false;
                }
            }

            //применение правила: отрезаем cut_piece, добавляем add_piece
            if (prev_ok && not_prev_ok) {

                // Drops the last cut_piece.length() characters, then appends add_piece: "читать"
                // with old_piece "ать", cut_piece "ть" and add_piece "л" keeps "чита" and gives
                // "читал".
                s = MyFuncs.SubString(wf, 0, wf.length() - cut_piece.length() - 1);
                wf = s + add_piece;

                if (!wfs.contains(wf)) {
                    
                    wfs.add(wf);

                    res = true;
                }

            }

        }

        return wfs;
    }

    /**
     * A '.' in old_piece matches any character, every other character must equal s at the same
     * position, and unequal lengths never match: "а.ь" matches "ать" and "ань" but not "ять".
     */
    private boolean likeOldPiece(String s, String old_piece) {

        boolean res = true;

        if (s.length() != old_piece.length()) {

            res = false;

        } else {

            for (int i = 0; i < s.length(); i++) {

                if (MyFuncs.SubString(old_piece, i, i).compareTo(".") != 0) {
                    
                    String s1 = MyFuncs.SubString(old_piece, i, i);
                    String s2 = MyFuncs.SubString(s, i, i);

                    if (s1.compareTo(s2) != 0) {
                        res = false;
                    }
                }

            }

        }

        return res;
    }

    private Map<String, List<List<String>>> getAffixMap() {

        Map<String, List<List<String>>> res = Maps.newHashMap();

        String query = "SELECT * FROM affix;";

        cdb.querySQL(query);

        while (cdb.next()) {

            // Flags are lowercased here, matching the lowercasing in createWFs.
            String flag = cdb.getString("flag").toLowerCase();

            // Both branches build the same five-value list; the first row for a flag also creates
            // and stores its list.
            if (res.containsKey(flag)) {

                List<List<String>> vct = res.get(flag);

                List<String> arrVals = Lists.newArrayList();

                arrVals.add(cdb.getString("prev").toLowerCase());
                arrVals.add(cdb.getString("not_prev").toLowerCase());
                arrVals.add(cdb.getString("old_piece").toLowerCase());
                arrVals.add(cdb.getString("cut_piece").toLowerCase());
                arrVals.add(cdb.getString("add_piece").toLowerCase());

                vct.add(arrVals);

            } else {

                List<List<String>> vct = Lists.newArrayList();

                List<String> arrVals = Lists.newArrayList();

                arrVals.add(cdb.getString("prev").toLowerCase());
                arrVals.add(cdb.getString("not_prev").toLowerCase());
                arrVals.add(cdb.getString("old_piece").toLowerCase());
                arrVals.add(cdb.getString("cut_piece").toLowerCase());
                arrVals.add(cdb.getString("add_piece").toLowerCase());

                vct.add(arrVals);

                res.put(flag, vct);

            }

        }

        return res;
    }

}
