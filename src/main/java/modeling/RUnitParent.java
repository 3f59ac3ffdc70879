package modeling;

import java.io.Serializable;

/**
 * Класс для хранения трансформации и позиции атомарной лексической единицы в ней.
 */
public class RUnitParent implements Serializable {

    private final int pos;
    private final ExecTrans exec;

    /**
     * @param exec трансформация, в которой находится атомарная лексическая единица.
     * @param unitPos позиция атомарной лексической единицы.
     */
    public RUnitParent(ExecTrans exec, int unitPos) {
        this.pos = unitPos;
        this.exec = exec;
    }

    /**
     * @return трансформация, в которой находится атомарная лексическая единица.
     */
    public ExecTrans getExec() {
        return exec;
    }

    /**
     * @return точка, полученная трансформацией.
     */
    public CPoint getParent() {
        // The unit lies in the point produced by the transformation, so this is the
        // transformation's child, not its source.
        return exec.getChild();
    }

    /**
     * @return позиция атомарной лексической единицы.
     */
    public int getPos() {
        return pos;
    }

}
