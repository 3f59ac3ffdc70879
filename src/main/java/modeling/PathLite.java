package modeling;

import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Путь, хранящий только ключи вершин.
 */
public class PathLite implements Cloneable{
    /**
     * Ключи вершин пути.
     */
    ArrayList<Integer> nodes; //the only path component

    /**
     * Длина пути в переходах.
     * @return число вершин минус один, 0 если вершин нет
     */
    public int getSize() {
        // Counts transitions, one fewer than nodes: three nodes give 2, a null list gives 0.
        int size;
        if (nodes == null) {
            size = 0;
        }
        else size = nodes.size() - 1 ;
        return size;
    }

    /**
     * @return первая вершина или -1, если путь пуст
     */
    public int getFirstNode() {
        if (nodes.size() > 0){
            return nodes.get(0);
        }
        return -1;
    }
    /**
     * @return последняя вершина или -1, если путь пуст
     */
    public int getLastNode() {
        if (nodes.size() > 0){
            return nodes.get(nodes.size() - 1);
        }
        return -1;
    }

    public void setValue(ArrayList<Integer> nodes) {
        this.nodes = (ArrayList<Integer>)nodes.clone();
    }

    /**
     * Создаёт пустой путь.
     */
    public PathLite() {
        this.nodes = Lists.newArrayListWithCapacity(7);
    }
    /**
     * Создаёт путь по копии списка вершин.
     */
    public PathLite(ArrayList<Integer> nodes) {
        // Copies the list, so the caller can change it without affecting this path.
        this.nodes = (ArrayList<Integer>)nodes.clone();
    }
    /**
     * Добавляет вершину в конец пути.
     * @param key ключ вершины
     */
    public void addLastNode(int key) {
        nodes.add(nodes.size(), key);
    }
    /**
     * Добавляет вершину в начало пути.
     * @param key ключ вершины
     */
    public void addFirstNode(int key) {
        nodes.add(0, key);
    }
    public Object clone() {
        try {
            PathLite clone = (PathLite)super.clone();
            clone.nodes = (ArrayList<Integer>)nodes.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            // Still returns an independent copy of the nodes if super.clone() throws.
            return new PathLite(nodes);
        }
    }
}
