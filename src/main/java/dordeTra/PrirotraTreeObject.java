package dordeTra;

/**
 * User object for each tree node. Nodes not tied to a single sym use elemIndex -1, and the root
 * also uses cognIndex -1.
 */
public class PrirotraTreeObject {

    private TreeUnitType type;
    private String name;
    // индекс элемента в когн-ме элемента (его знака или формулы смысла)
    private int elemIndex;
    // индекс когн-мы в массиве данных.
    private int cognIndex;

    public static enum TreeUnitType {
        NONE, DESCRIPTION,
        SIGN, SIGN_SYM, // типы для узлов формулы знака.
        SENSE, SENSE_SYM, // типы для узлов формулы смысла.
        AREAS, // область когнемы
        FUNCTION, // аспект
        METHOD // способ
    }

    /**
     * The parameter order is cognIndex before elemIndex, unlike the field order.
     */
    public PrirotraTreeObject(TreeUnitType type, String name, int cognIndex, int elemIndex) {
        this.type = type;
        this.name = name;
        this.elemIndex = elemIndex;
        this.cognIndex = cognIndex;
    }

    public String getName() {
        return name;
    }

    public TreeUnitType getType() {
        return type;
    }

    public int getElemIndex() {
        return elemIndex;
    }

    public int getCognIndex() {
        return cognIndex;
    }

    /**
     * DefaultMutableTreeNode passes this text to the tree, so it is the label that node shows.
     */
    @Override
    public String toString() {
        // возвращаемое значение никак не влиет на функционал
        // просто для удобства визуального восприятия
        return name;
    }
}
