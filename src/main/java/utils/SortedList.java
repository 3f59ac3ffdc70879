package utils;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Maintains sorted ArrayList in a sorted state.
 * <p> Advantage: it is fast.
 * @param <T>
 */
public class SortedList<T extends Comparable<T>> {

    /**
     * Kept in ascending compareTo order, so the maximum is always the last element.
     */
    private List<T> list = Lists.newArrayList();

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public String toString(){
        return "SortedList: "+list.size();
    }

    /**
     * Returns a copy, so changes to it cannot break the ordering.
     */
    public List<T> getList(){
        return Lists.newArrayList(list);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, as removeMax does.
     */
    public T getMax(){
        return list.get(list.size()-1);
    }

    public T removeMax(){
        return list.remove(list.size()-1);
    }

    public int size(){
        return list.size();
    }

    /**
     * Adds point to List in "sorted" order
     * <p> If an equal point is already in List, the new one is added before it
     * @param point
     */
    public boolean add(T point){
        // Narrows [min, max] by binary search and always returns true.
        if (list.isEmpty()){
            list.add(point);
            return true;
        }

        int min = 0;
        int max = list.size()-1;

        int delta;

        do{
            delta = max-min;
            int i = min+delta/2; //  center of review interval
            int compare = point.compareTo(list.get(i));

            // An equal element was found, so the new one goes in just before it.
            if (compare == 0){
                list.add(i, point);
                return true;
            }
            if (compare>0) min = i;
            if (compare<0) max = i;

            if (point.compareTo(list.get(max)) > 0){
                list.add(max+1, point);
                return true;
            }
            if (point.compareTo(list.get(min)) < 0){
                if (min>0){
                    list.add(min-1, point);
                } else{
                    list.add(0, point);
                }               
                return true;
            }
        } while (delta>1);

        // The interval is down to two neighbours, so inserting at max puts the point between them.
        list.add(max, point);
        return true;
    }
}
