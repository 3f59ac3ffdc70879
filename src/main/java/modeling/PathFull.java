/*
 * Keeps a path of node keys together with two lists that run beside it: each transition's
 * frequency and its normalized frequency, where index 0 holds a placeholder for the first node
 * rather than a transition. It also keeps a readable text of the form "name -> weight -> name".
 * Nodes added at either end keep these lists and the text in step, getNormFreq multiplies the
 * weights, and clone copies the lists so that the copy changes on its own.
 */
package modeling;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import utils.MyFuncs;

/**
 * Путь по вершинам с частотами переходов и текстовым представлением.
 */
public class PathFull extends PathLite implements Cloneable{
    public String path;
    private Boolean lemmatized=false;

    ArrayList<Integer> freq;
    ArrayList<Double> norm_freq;

    /**
     * Произведение нормированных частот переходов пути (без первого элемента).
     *
     * @return произведение нормированных частот
     */
    public double getNormFreq()  {
        // Starts at 1.0 and skips index 0, so a placeholder there (1.0 or -1.0) never changes the
        // product. An empty path or a single node gives 1.0.
        double res = 1.0;
        for (int i = 1; i < norm_freq.size(); i ++) {
            res *= norm_freq.get(i);
        }
        return res;
    }

    /**
     * Устанавливает значения пути копиями переданных списков.
     */
    public void setValue(String new_path, ArrayList<Integer> nodes,
                         ArrayList<Integer> freq, ArrayList<Double> norm_freq) {
        this.path=new_path;
        this.nodes=(ArrayList<Integer>)nodes.clone();
        this.freq =(ArrayList<Integer>)freq.clone();
        this.norm_freq =(ArrayList<Double>)norm_freq.clone();
    }

    /**
     * Создаёт пустой путь.
     */
    public PathFull() {
       super();
       this.path = "";
       this.freq = Lists.newArrayListWithCapacity(0);
       this.norm_freq = Lists.newArrayListWithCapacity(0);
    }

    private void composePathName()  {
        path = "not defined";
    }


    /**
     * Создаёт путь по вершинам облегчённого пути.
     */
    public PathFull(PathLite spLite, Boolean lemmatized) {
        super(spLite.nodes);
        this.lemmatized = lemmatized;
        this.path = "";
        this.freq = Lists.newArrayListWithCapacity(spLite.nodes.size());
        this.norm_freq = Lists.newArrayListWithCapacity(spLite.nodes.size());
        // Seeds only the placeholder for the first node. The lists grow as transitions are added.
        freq.add(0, -1);
        norm_freq.add(0, 1.0);
    }

    public String toString() {
        String value;
        if(path.length()>0){
            value = path;
        }else{
            value="not composed";
        }
        return value;
    }

    /**
     * Добавляет вершину в конец пути.
     */
    public void addLastNode(int key, String name, int freq, double norm_freq) {
        this.freq.add(freq);
        this.norm_freq.add(norm_freq);
        if (this.nodes.isEmpty()) path = name;
        else {
            // Reads the value just appended, so the label between the old last node and the new
            // one is this node's own normalized frequency.
            double prevNormFreq = this.norm_freq.get(this.norm_freq.size()-1);
            path += " -> " + MyFuncs.doubleToString(prevNormFreq, 3) + " -> " + name;

        }
        this.nodes.add(key);
    }

    /**
     * Добавляет вершину в начало пути.
     */
    public void addFirstNode(int key, String name, int freq, double norm_freq) {
        if (this.nodes.isEmpty()) {
            path = name;
            this.freq.add(0, -1);
            this.norm_freq.add(0, 1.0);
        } else {
            path = name + " -> " + MyFuncs.doubleToString(norm_freq, 3) + " -> " + path;
            // Drops the old placeholder and stores the new transition at index 0. Example: path A
            // with weights [1.0], then addFirstNode(Z, 0.4) gives weights [-1.0, 0.4], text "Z ->
            // 0.4 -> A", and getNormFreq 0.4.
            this.freq.remove(0);
            this.norm_freq.remove(0);

            this.freq.add(0, freq);
            this.norm_freq.add(0, norm_freq);

            this.freq.add(0, -1);
            this.norm_freq.add(0, -1.0);
        }
        this.nodes.add(0, key);
    }

    public Object clone() {
        // The parent clone already copies the node list. Copying the frequency lists as well keeps
        // edits to the clone out of the original.
        PathFull clone = (PathFull)super.clone();
        clone.freq = (ArrayList<Integer>)freq.clone();
        clone.lemmatized = lemmatized;
        clone.norm_freq = (ArrayList<Double>)norm_freq.clone();
        clone.path = path;
        return clone;
    }
}
