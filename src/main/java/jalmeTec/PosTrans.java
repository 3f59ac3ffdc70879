package jalmeTec;

import NLP.SuffixAmt;

import java.io.Serializable;
import java.util.Arrays;

import modeling.CPoint;

import utils.MyFuncs;

/**
 * Одно возможное применение правила к точке: правило, место его правой части в дочернем
 * предложении и сама дочерняя точка.
 */
public class PosTrans implements Serializable {

    private final RuleInUnits rule;
    /**
     * Множитель вероятности за правки когнитивного правила; 1 для ассоциативного.
     */
    private final double probMultiplier;
    /**
     * Правки когнитивного правила; null для ассоциативного.
     */
    private final SuffixAmt.EditOperation[] operations;
    private final int start, end;
    private final CPoint child;

    public static PosTrans assoc(RuleInUnits rule, int start, int end, CPoint child) {
        return new PosTrans(rule, 1.0, null, start, end, child);
    }

    public static PosTrans cogn(RuleInUnits rule, double probMultiplier,
                                SuffixAmt.EditOperation[] operations, int start, int end, CPoint child) {
        return new PosTrans(rule, probMultiplier, operations, start, end, child);
    }

    private PosTrans(RuleInUnits rule, double probMultiplier, SuffixAmt.EditOperation[] operations,
                     int start, int end, CPoint child) {
        this.rule = rule;
        this.probMultiplier = probMultiplier;
        this.operations = operations;
        this.start = start;
        this.end = end;
        this.child = child;
    }

    public RuleInUnits getRule() {
        return rule;
    }

    public CPoint getChild() {
        return child;
    }

    /**
     * Вероятность правила, для когнитивного правила умноженная на множитель правок.
     */
    public double getProb() {
        return rule.getProb() * probMultiplier;
    }

    /**
     * Позиция, с которой правая часть правила стоит в дочернем предложении.
     */
    public int getStartPos() {
        return start;
    }

    public String getDesc() {
        StringBuilder sb = new StringBuilder(rule.getDesc());
        sb.append(" [").append(start).append("-").append(end).append("]");
        if (operations != null) {
            sb.append(" x").append(MyFuncs.doubleToString(probMultiplier, 3))
                    .append(" ").append(Arrays.toString(operations));
        }
        return sb.toString();
    }
}
