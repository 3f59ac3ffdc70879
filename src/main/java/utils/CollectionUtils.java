/*
 * Static helpers over Java collections built on Guava factories: counters kept in maps, ordering
 * of collections by size and then element by element, set intersection and union, inversion of
 * integer multimaps, taking a leading percentage of a collection, joining to text and sorting map
 * entries by value. The methods hold no state and most return fresh collections, while toList
 * returns a view backed by its argument array. The Set overload of compare sorts copies of both
 * sets and hands them to the List overload.
 */
package utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CollectionUtils 
{	
	/**
	 * Adds diff to the value stored under key, or stores diff itself when the key is absent; e.g.
	 * {a=1.5} with diff 2.0 gives {a=3.5}.
	 */
	public static <V> void incValue(@NotNull Map<V, Double> map, @NotNull V key, @NotNull Double diff)
	{
		if(map.containsKey(key))	map.put(key, map.get(key) + diff);
		else map.put(key, diff);
	}

	@NotNull
	public static<T> List<T> toList(@NotNull T... arr) 
	{
		return Arrays.asList(arr);
	}

	/**
	 * Orders by size first, so a larger collection is always greater; collections of equal size
	 * are compared pairwise in iteration order, and the first unequal pair decides, e.g. [1,5]
	 * against [1,3] gives a positive result.
	 */
	public static<V extends Comparable<V>> int compare(Collection<V> x, Collection<V> y)
	{
		if(x.size() > y.size())return 1;
		else if(x.size() < y.size())return -1;
		
		Iterator<V> iterX = x.iterator();
		Iterator<V> iterY = y.iterator();
		while(iterX.hasNext() && iterY.hasNext()) 
		{
			V xValue = iterX.next();
            V yValue = iterY.next();
            int compare = xValue.compareTo(yValue);
            if(compare != 0) return compare;
		}
		return 0;
	}
	
	public static<T>boolean hasIntersection(Collection<T> vals1, Collection<T> vals2)
	{
		return !intersect(vals1, vals2).isEmpty();
	}
	public static<T>Set<T> intersect(Collection<T> vals1, Collection<T> vals2)
	{
		// A null argument is treated as empty; the result is a new HashSet copy, so neither input
		// is changed.
		if(vals1==null || vals2==null) return Sets.newHashSet();
		Set<T> temp = Sets.newHashSet(vals1);
		temp.retainAll(vals2);
		return temp;
	}
	public static<T>Map<Integer, T> select(Map<Integer, T> src, Collection<Integer> keys)
	{
		Map<Integer, T> res = Maps.newHashMap();
		for(Integer key : keys)
		{
			if(src.containsKey(key))	res.put(key, src.get(key));		
		}
		return res;
	}
	
	/**
	 * Turns y→{x} into x→{y}, creating each x's set on its first appearance; e.g. {1={5,6}, 2={6}}
	 * becomes {5={1}, 6={1,2}}.
	 */
	public static Map<Integer, Set<Integer>> inverseMap(Map<Integer, Set<Integer>> y_xVals)
	{
		Map<Integer, Set<Integer>> x_yVals = Maps.newHashMap();
		for(Integer y : y_xVals.keySet())
		{
			Set<Integer> xVals = y_xVals.get(y);
			for(Integer x: xVals)
			{
				if(x_yVals.containsKey(x))
				{
					Set<Integer>yVals = x_yVals.get(x);
					yVals.add(y);
				}
				else 
				{
					Set<Integer> yVals = Sets.newHashSet();
					yVals.add(y);
					x_yVals.put(x, yVals);
				}
			}
		}		
		return x_yVals;
	}
	
	public static <T> Set<T> merge(Collection<? extends Collection<T>> collection)
	{
		Set<T> res = Sets.newHashSet();
		for(Collection<T> set : collection)
		{
			res.addAll(set);
		}
		return res;
	}

	public static<T> int countSamples(Collection<T>arr, T sample)
	{
		if(arr==null)return 0;
		int count = 0;
		for(T val : arr)
		{
			if(val.equals(sample))count++;
		}
	
		return count;
	}

	/**
	 * Keeps the first perc percent in iteration order, truncated by integer division: 7 items at
	 * 50 give 7*50/100 = 3 items.
	 */
	public static<T> List<T> getPercentFromHead(Collection<T>prirotra, Integer perc)
	{
		int size = prirotra.size() * perc / 100;
		List<T> res = new ArrayList<T>(size);
		

		for(T c : prirotra)
		{
			if(res.size() >= size)break;
			res.add(c);
		}
		return res;
	}
	
	/**
	 * Uses the same truncated count as getPercentFromHead: the first size elements go to the first
	 * list and the rest to the second, e.g. 7 values at 30 give lists of 2 and 5.
	 */
	@NotNull
	public static<T> List<List<T>> splitByPercent(@NotNull Collection<T>vals, int percent)
	{
		int size = vals.size() * percent / 100;
		List<T> first = new ArrayList<T>(size);
		List<T> second = new ArrayList<T>(vals.size() - size);
		for(T c : vals)
		{
			if(first.size() < size)first.add(c);
			else second.add(c);
		}
		List<List<T>> result = new ArrayList<List<T>>(2);
		result.add(first);
		result.add(second);
		return result;
	}
	
	/**
	 * Null elements map to null keys rather than being skipped, so the result stays aligned with
	 * collect's iteration order.
	 */
	public static<T>List<T> keys(Collection<? extends Keyable<T>> collect)
	{
		if(collect==null)return Lists.newArrayList();
		List<T> res = Lists.newArrayList();
		for(Keyable<T>obj : collect)
		{
			if(obj!=null)
			{
				T key = obj.getKey();
				res.add(key);
			}
			else res.add(null);

		}
		return res;
	}

	public static int compare(Set<Integer>set1, Set<Integer>set2)
	{
		List<Integer> arr1 = Lists.newArrayList(set1);
		List<Integer> arr2 = Lists.newArrayList(set2);
		Collections.sort(arr1);
		Collections.sort(arr2);
		
		// The sorted List arguments select the List<Integer> overload, which compares by size and
		// then index by index.
		return CollectionUtils.compare(arr1, arr2);
	}
	
	public static int compare(List<Integer>arr1, List<Integer>arr2)
	{
		if(arr1.size() > arr2.size())return 1;
		else if(arr1.size() < arr2.size())return -1;
		
		for(int i = 0; i < arr1.size(); i++)
		{
			int tmp = arr1.get(i).compareTo(arr2.get(i));
			if(tmp != 0)return tmp;
		}
		
		return 0;
	}
	
	public static<T>List<T> concate(List<T> ... lists)
	{
		List<T> list = Lists.newArrayList();
		for(List<T> val : lists)
		{
			list.addAll(val);
		}
		return list;
	}
	
	public static<T>List<T> concate(T ... values)
	{
		List<T> list = Lists.newArrayList();
		list.addAll(Arrays.asList(values));
		return list;
	}
	
	public static<T> void addSubArray(List<T>source, List<T>dest, int index, int length)
	{
		// index + length may equal source.size(), so copying up to the last element is allowed;
		// anything past it is rejected before dest is touched.
		if(index < 0 || length < 0 || index + length > source.size())throw new IllegalArgumentException("Wrong index or length.");
		for(int i = 0; i < length; i++)
		{
			dest.add(source.get(index + i));
		}
	}
	
	public static<T> String collectToString(Collection<T>arr)
	{
		return collectToString(arr, ", ");
	}
	
	public static<T> String collectToString(Collection<T>arr, String delim)
	{
		StringBuilder res = new StringBuilder();
		for(T val : arr)
		{
			// The delimiter is written only once the builder holds text, so leading values whose
			// text is empty get no delimiter.
			if(res.length()>0)res.append(delim);
			res.append(val);
		}
		return res.toString();
	}
	
	public static<T extends Comparable<T>>int getRank(T val, List<T>sortedRanks)
	{
		int i = 0;
		for(T r : sortedRanks)
		{
			if(val.compareTo(r) == 0)return i;
			i++;
		}
		return -1;
	}
	
	public static class ComparatorDesc<T extends Comparable<T>> implements Comparator<T>
	{

		public int compare(T o1, T o2) 
		{
			return -1 * o1.compareTo(o2);
		}
		
	}
	
	/**
	 * Returns a new list of the map's entries in ascending value order; the map itself is not
	 * reordered.
	 */
	public static<K, V extends Comparable<V>> List<Map.Entry<K, V>> sortByValues(Map<K, V>map)
	{
		List<Map.Entry<K, V>> entries = Lists.newArrayList(map.entrySet());
		
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() 
        {
        	@Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) 
            {
            	return o1.getValue().compareTo(o2.getValue());
            } 
        });
        
        return entries;
	}

}
