package utils;

import java.lang.reflect.Array;

/**
 * Sorts array[iMin..iMax] in place by halving the range recursively and merging the sorted halves.
 */
public class MergeSort<K extends Comparable> {

    /**
     * Merges the adjacent sorted runs array[iMin..splitIndex] and array[splitIndex+1..iMax]; temp
     * gets the element type of array, so it holds whatever array holds.
     */
    private void merge(K[] array, int iMin, int splitIndex, int iMax, K sample){
        int pos1 = iMin;  //  first pointer on the array
        int pos2 = splitIndex+1;  //  second pointer on the array
        int pos3 = 0;  //  pointer on the temp, still not handled array
        // For example, iMin=2 and iMax=5 give a size of 4.
        int size = iMax-iMin+1;
        //  just in case: it is bad because of excess memory allocation
        K[] temp = (K[]) Array.newInstance(array.getClass().getComponentType(), size);

        // On a tie the element from the right run is copied first, because the test is a strict
        // less-than.
        while ((pos1<=splitIndex) && (pos2<=iMax))
            if (array[pos1].compareTo(array[pos2])<0){
                temp[pos3++] = array[pos1++];
            } else {
                temp[pos3++] = array[pos2++];
            }

        //  if there are some elements in array[pos2..iMax],
        //  we shift them to the end
        while (pos2<=iMax) temp[pos3++] = array[pos2++];
        //  or in array[pos1..splitIndex]
        while (pos1<=splitIndex) temp[pos3++] = array[pos1++];

        //  Now temp array contains all others elements
        //  and we are ready for shifting
        for(pos3=0; pos3<(iMax-iMin+1); pos3++){
            array[iMin+pos3] = temp[pos3];
        }
        temp = null;
    }

    /**
     * Sorts an array using mergesort. Executes in time O(n log n), where n is the length of the array.
     * @param array The array to be sorted.
     * @param iMin The element at which to begin sorting. All elements before this element are not sorted.
     * This argument allows for partial merge sorting.
     * <br>iMin = 0 must be used for the full sorting
     * @param iMax The element at which to stop sorting. All elements after this element are not sorted.
     * This argument allows for partial merge sorting.
     * <br>For full sorting: iMax = array.length-1.
     */
    public void sort(K[] array, int iMin, int iMax) {

        K sample = null;
        // Arrays shorter than two need no sorting; otherwise array[0] is the sample passed to merge.
        if (array.length<2) return;
        else {
            sample = array[0];
        }

        // A range of one element, or an empty range, is already sorted.
        if (iMin<iMax){
            // For example, iMin=0 and iMax=5 give splitIndex=2, so the halves are [0..2] and
            // [3..5].
            int splitIndex = (iMin+iMax)/2;
            sort(array, iMin, splitIndex);
            sort(array, splitIndex+1, iMax);
            merge(array, iMin, splitIndex, iMax, sample);
        }
    }
}
