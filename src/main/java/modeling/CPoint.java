/*
 * Represents one sentence as a point in a derivation search and produces its outgoing
 * transformations. discoverTransforms builds them once. Associative transformations come from the
 * left rules of the nonterminal at each unit. When the session options allow, cognitive
 * transformations found by CognitiveRules are added. Each step rewrites the sentence into a new
 * child point and records it in the caller's map under its hash code. Equality, ordering and those
 * map keys all rest on a hash cached from the sentence, and similarity to a target symbol list is
 * computed once and cached.
 */
package modeling;

import ComplexModel.PUnit;

import NLP.AmtResult;
import NLP.SuffixAmt;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;
import jalmeTec.PosTrans;
import jalmeTec.RuleInUnits;
import jalmeTec.Sentence;
import jalmeTec.Symbol_with_Rules_Inf;

import syletia.ModelingQuery;

/**
 * Одна контрольная точка - одно предложение
 */
public class CPoint implements Comparable<CPoint>, Serializable {
    private static final Logger logger = LoggerFactory.getLogger(CPoint.class);

    /**
     * Само предложение
     */
    protected Sentence sentence;

    /**
     * Исходящие транзакции: ассоциативные и когнитивные
     */
    protected PosTrans[] transforms;

    /**
     * Cached hash; 0 means not computed yet, so hashCode fills it on first use.
     */
    private volatile int hashCode;

    /**
     * Cached similarity; a negative value means calcSimilarity has not run yet.
     */
    private volatile double sim;

    /**
     * Cached short name; empty until getShortName first builds it.
     */
    private volatile String name = "";

    public List<PUnit> getUnits() {
        return sentence.getPropos().getUnits();
    }

    @Override
    public String toString() {
        return new StringBuilder("CheckPoint [").append(hashCode()).append(
                "]:").append(sentence.toString()).toString();
    }

    /**
     * Joins unit names with single spaces (units named A and B give "A B") and caches the result;
     * with no units the name stays empty and is rebuilt on every call.
     */
    public String getShortName() {
        if (name.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (PUnit unit : getUnits()) {
                if (sb.length() == 0) {
                    sb.append(unit.getName());
                } else {
                    sb.append(" ").append(unit.getName());
                }
            }
            name = sb.toString();
        }

        return name;
    }

    /**
     * Puts all associative transformations first and the cognitive ones after them, in one array
     * sized to hold both.
     */
    private void setTransforms(Collection<PosTrans> assoc,
                               Collection<PosTrans> cogn) {

        transforms = new PosTrans[assoc.size() + cogn.size()];
        int i = 0;
        for (PosTrans ptr : assoc) {
            transforms[i] = ptr;
            i++;
        }

        for (PosTrans ptr : cogn) {
            transforms[i] = ptr;
            i++;
        }

    }

    public PosTrans[] discoverTransforms(ModelingQuery query, SessionOptions options, CommonStructures struct,
                                         Map<Integer, CPoint> pts) {
        // Runs only once per point: later calls return the stored array, whatever query, options
        // or map they pass.
        if (transforms == null) {
            List<PosTrans> assocTrans = produceAssoc(struct.getMaps(), pts);
            List<PosTrans> cognTrans = Lists.newArrayList();
            // With cognitive rules off, the cognitive list stays empty and the array holds only
            // associative transformations.
            if (options.useCognRules) {
                cognTrans = produceCogn(struct.getCognRules(), query.excludeCognRules, pts);
            }
            setTransforms(assocTrans, cognTrans);
        }
        return transforms;
    }

    public static CPoint blank(Sentence sentence) {
        return new CPoint(sentence);
    }

    public static CPoint createExtended(Sentence sentence) {
        return new CPoint(sentence);
    }

    /**
     * Private, so points come from blank or createExtended, which both just wrap the sentence
     * here.
     */
    private CPoint(Sentence sentence) {
        this.sentence = sentence;

        // A zero hash and a negative sim mark both caches as empty; transforms stays null until
        // discovered.
        hashCode = 0;
        transforms = null;
        sim = -1;
    }


    public Sentence getSentence() {
        return sentence;
    }

    /**
     * Null until discoverTransforms has run.
     */
    public PosTrans[] getTransforms() {
        return transforms;
    }


    public double calcSimilarity(List<Integer> target) {

        // Counts every equal pair, so repeats count more than once: target [1, 2, 2] and sentence
        // [2, 3] give same = 2 and maxLen = 3, so sim is about 0.667. If both lists are empty, 0/0
        // gives NaN, which is not below zero and is then kept.
        if (sim < 0) {
            int same = 0;
            List<Integer> orig = getSentence().getSyms();
            for (int tarValue : target) {
                for (int origValue : orig) {
                    if (tarValue == origValue) {
                        same++;
                    }
                }
            }
            double maxLen = Math.max(target.size(), orig.size());
            sim = same / maxLen;
        }
        return sim;
    }

    public double getSim() {
        // Logs an error but still returns the negative marker when calcSimilarity has not run.
        if (sim < 0) {
            logger.error("Similarity wasn't computed before getting");
        }
        return sim;
    }

    /**
     * Compares hashCode() first as a quick reject, then the sentences.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CPoint other = (CPoint) obj;
        // Equal sentences give equal hashes, so a hash mismatch rejects early without comparing
        // sentences.
        if (this.hashCode() != other.hashCode()) {
            return false;
        }
        // Two null sentences count as equal; otherwise Sentence.equals decides.
        if (this.sentence != other.sentence &&
                (this.sentence == null || !this.sentence.equals(other.sentence))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Derived from the sentence alone, so points with equal sentences share one key in the pts
        // maps.
        if (hashCode == 0) {
            int hash = 7;
            hash = 71 * hash + (this.sentence != null ? this.sentence.hashCode() : 0);
            hashCode = hash;
        }
        return hashCode;
    }


    /**
     * Orders by hash. A null or a different class sorts after this point.
     */
    @Override
    public int compareTo(CPoint o) {
        if (o == null) {
            return -1;
        }
        if (getClass() != o.getClass()) {
            return -1;
        }
        // Two different sentences with equal hashes compare as 0 here.
        return Integer.compare(this.hashCode(), o.hashCode());
    }

    /**
     * Обработать все правила слева и вернуть все образовавшиеся новые точки
     */
    public List<PosTrans> produceAssoc(GMapsFixedType gMaps,
                                       Map<Integer, CPoint> pts) {

        List<PosTrans> assocTrans = Lists.newArrayList();

        try {
            int pos = 0;
            // pos is the index of the current unit, so rules are tried at every unit whose symbol
            // is a nonterminal.
            for (PUnit unit : getUnits()) {
                // Выбираем нетерминал
                Symbol_with_Rules_Inf sym = gMaps.getSymMap(GrammarQueries.SymbolType.NON_TERM).
                        get(unit.getSym());

                // Для всех правил...
                if (sym != null) {
                    // Each rule replaces as many symbols at pos as its left side holds with its
                    // right side, and the transformation records the span pos to pos + 1.
                    for (Integer key : sym.getLeftRules()) {
                        RuleInUnits rule = gMaps.getRules().get(key);
                        // Число символов слева - количество реплейсов в последовательности
                        // Применяем правило
                        Sentence newSent = getSentence().applyRule(pos, rule.getLeft().size(), rule.getRight());

                        // Создаем точку
                        CPoint child = createExtended(newSent);
                        // A child whose hash is already a key in pts replaces the earlier point.
                        pts.put(child.hashCode(), child);

                        // Создаем транзакцию
                        PosTrans trans = PosTrans.assoc(rule, pos, pos + 1, child);
                        assocTrans.add(trans);
                    }
                }
                pos++;
            }

        } catch (Exception ex) {
            // Any failure, such as a rule key missing from the map, is rethrown as
            // IllegalStateException carrying only the text of the original exception.
            throw new IllegalStateException("Error in applying rules on sentence. " + ex);
        }

        return assocTrans;
    }

    public List<PosTrans> produceCogn(CognitiveRules cognRules,
                                      Set<Integer> excludeCognRules,
                                      Map<Integer, CPoint> pts) {

        // Asks for at most 10 automaton results for this sentence's units, leaving out the rule
        // keys in the query's exclusion set.
        List<AmtResult> res = cognRules.getEntries(getUnits(), 10, excludeCognRules);
        List<PosTrans> cognTrans = Lists.newArrayList();

        // Для каждого результата построить транзакции когнитивных правил
        for (AmtResult amtRes : res) {
            cognTrans.addAll(applyCogn(amtRes, pts));
        }
        return cognTrans;
    }

    /**
     *  Для  cогнитивного правила создает транзакцию, левая и правая части которого замещают предложение.
     *
     * @param amtRes средство создания правила и его позиция.
     */
    private List<PosTrans> applyCogn(AmtResult amtRes, Map<Integer, CPoint> pts) {

        List<PosTrans> posTrans = Lists.newArrayList();

        // Makes one child point for each position where the automaton matched the rule.
        for (int pos : amtRes.getPos()) {
            int insCount = 0;
            int delCount = 0;

            // Only INS and DEL change the counts; any other operation is ignored.
            for (SuffixAmt.EditOperation op : amtRes.getOperations()) {
                switch (op) {
                    case INS:
                        insCount++;
                        break;
                    case DEL:
                        delCount++;
                        break;
                }
            }

            // Example: a left side of 3 symbols matched with one INS and no DEL replaces 2 symbols
            // at pos, so the transformation spans pos to pos + 1.
            RuleInUnits rule = (RuleInUnits) amtRes.getRule();

            // Число замещаемых символов: левая часть минус вставки плюс удаления
            int leftReplace = rule.getLeft().size() - insCount + delCount;

            // Создаем новое предложение - форма с применением когн. правила
            Sentence sent = sentence.applyRule(pos, leftReplace, rule.getRight());

            // Создаем точку
            CPoint nextCP = createExtended(sent);
            // As in produceAssoc, a point already in pts under the same hash is replaced.
            pts.put(nextCP.hashCode(), nextCP);

            // Создаем транзакцию и заносим ее в список
            PosTrans trans = PosTrans.cogn(rule, amtRes.probMultiplier(),
                    amtRes.getOperations(), pos, pos + leftReplace - 1, nextCP);
            posTrans.add(trans);
        }

        return posTrans;
    }
}
