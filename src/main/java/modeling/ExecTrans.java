package modeling;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import jalmeTec.PosTrans;
import jalmeTec.RuleInUnits;

import utils.MyFuncs;

public class ExecTrans implements Serializable {

    /**
     * Shared by all instances and by the modeling threads, so it is incremented atomically: the
     * pending transformations of equal probability are told apart by their ids. As a static field
     * it is not part of serialized state.
     */
    private static final AtomicInteger count = new AtomicInteger();

    /**
     * Номер execution в порядке создания
     */
    private final Integer id;

    private final ExecTrans parentExec;

    /**
     * Выполненная транзакция
     */
    private final PosTrans trans;

    /**
     * Вероятность полученной точки попасть в данную транзакцию из исходной
     */
    private final double childProb;

    /**
     * Длина после последней транзакции
     */
    private final int childLevel;

    /**
     * Простая конкатенация правил.
     */
    transient volatile private String derivation;

    /**
     * Start point of the whole chain; returned as the parent point of a root execution.
     */
    private final CPoint root;

    /**
     * Cached toString text, rebuilt after deserialization because it is transient.
     */
    transient
    private String description = null;

    @Override
    public String toString() {
        if (description == null) {
            description = getDerivation();
        }
        return description;
    }

    public Integer getId() {
        return id;
    }

    public static ExecTrans root(PosTrans trans, double childProb,
                                 int childLevel, CPoint root) {
        return new ExecTrans(null, trans, childProb, childLevel, root);
    }

    /**
     * A null parentExec makes this a root execution.
     */
    public ExecTrans(ExecTrans parentExec, PosTrans trans,
                     double childProb, int childLevel, CPoint root) {

        this.parentExec = parentExec;

        this.trans = trans;
        this.childProb = childProb;
        this.childLevel = childLevel;
        this.root = root;

        // Incremented before assignment, so the first id is 1.
        id = count.incrementAndGet();

        derivation = null;
        description = null;
    }

    public CPoint getChild() {
        return trans.getChild();
    }

    /**
     * Recursive. A root gives the rule description; each later step appends " -[type prob]-> right
     * names" with the probability to 3 digits, for example "... -[T 0.250]-> names".
     */
    public final String getDerivation() {
        if (derivation == null) {
            RuleInUnits rule = getTrans().getRule();
            if (parentExec == null) {
                derivation = rule.getDesc();
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(parentExec.getDerivation());
                sb.append(" -[");
                sb.append(rule.getType().getShort());
                sb.append(" ");
                sb.append(MyFuncs.doubleToString(rule.getProb(), 3));
                sb.append("]-> ");
                sb.append(rule.getRightNames());
                derivation = sb.toString();
            }

        }

        return derivation;
    }

    /**
     * A root execution's parent is the chain root; otherwise it is the child of the previous
     * execution.
     */
    public CPoint getParentPoint() {
        if (parentExec == null) {
            return root;
        }
        return parentExec.trans.getChild();
    }

    public boolean isRoot() {
        return parentExec == null;
    }

    public int getChildLevel() {
        return childLevel;
    }

    public double getChildProb() {
        return childProb;
    }

    public ExecTrans getParentExec() {
        return parentExec;
    }

    public PosTrans getTrans() {
        return trans;
    }
}
