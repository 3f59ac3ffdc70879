package jalmeTec;

import java.io.Serializable;

import utils.Keyable;

/**
 * What every grammar rule holds: its key, probability, lemma type and rule type.
 */
public abstract class RuleCommons implements Keyable<Integer>, Serializable {

    /**
     * Kinds of rules; getShort is the label shown in rule descriptions.
     */
    public enum Type {

        NONE(""), ASSOCIATION("A"), COGN_FOLDING("C");

        private final String shortName;

        private Type(String shortName) {
            this.shortName = shortName;
        }

        public String getShort() {
            return shortName;
        }
    }

    private final int key;
    private final double prob;
    private final GrammarQueries.LemType lemType;
    private final Type type;

    protected RuleCommons(int key, double prob, GrammarQueries.LemType lemType, Type type) {
        this.key = key;
        this.prob = prob;
        this.lemType = lemType;
        this.type = type;
    }

    @Override
    public Integer getKey() {
        return key;
    }

    public double getProb() {
        return prob;
    }

    public GrammarQueries.LemType getLemType() {
        return lemType;
    }

    public Type getType() {
        return type;
    }

    /**
     * "key;prob;", which subclasses continue with their sides.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(key).append(";").append(prob).append(";").toString();
    }
}
