package prirotra;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import jalmeTec.GrammarQueries;

import utils.CollectionUtils;

/**
 * Фильтр из коллекции всех дисаномалий. Могут быть встречены такие условия:
 * 1. конкретная область(не null).
 * 2. любое множество областей(null).
 * 3. отбор процента от предыдущих.
 * 4. каждый метод(null) или конкретный.
 * 5. заданная длина предложения.
 * 6. максимальное количество.
 */
public class ParamPrirotraFilter implements PrirotraFilter {

    /**
     * A null area lets every area through; a set area keeps only prirotra that list its key.
     */
    public Area area;
    public Method method;        // null = all
    public Range range;          // null = all
    public int perc;             //если >= 100, то отфильтровать не нужно. или 0 - можно убрать фактически
    public int maxCount;         //если <= 0, то выводятся все, которые остались после предыдущих фильтров

    /**
     * Строитель. Позволяет создавать вот такие конструкции:
     * ParamPrirotraFilter filter = new ParamPrirotraFilter.Builder().setArea(myArea).build();
     */
    public static class Builder {
        /**
         * Defaults leave the filter open: null area, method and range match everything, perc 100
         * skips the percent cut and maxCount -1 skips the cap.
         */
        private Area area = null;
        private Method method = null;
        private Range range = null;
        private int perc = 100;
        private int maxCount = -1;

        public Builder setArea(@NotNull Area area) {
            this.area = area;
            return this;
        }
        public Builder setMethod(@NotNull Method method) {
            this.method = method;
            return this;
        }
        public Builder setRange(@NotNull Range range) {
            this.range = range;
            return this;
        }
        public Builder setPerc(int percent) {
            this.perc = percent;
            return this;
        }
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        @NotNull
        public ParamPrirotraFilter build() {
            return new ParamPrirotraFilter(this.area, this.method, this.range, this.perc, this.maxCount);
        }
    }

    /**
     * Bounds on the number of LEM sense units, inclusive at both ends: Range(3, 5) accepts 3, 4
     * and 5.
     */
    public static class Range {
        public final int minLength;
        public final int maxLength;

        public Range(int from, int to) {
            this.minLength = from;
            this.maxLength = to;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(minLength).append(", ").append(maxLength).append("]");
            return sb.toString();
        }
    }

    private ParamPrirotraFilter(Area area, Method method, Range range, int perc, int maxCount) {
        this.area = area;
        this.method = method;
        this.range = range;
        this.perc = perc;
        this.maxCount = maxCount;
    }

    @Override
    public String toString() {
        // The percent is shown only for 1..99, the same values filter() applies it for.
        StringBuilder sb = new StringBuilder("PrirotraFilter: ")
            .append("area = ").append(area == null ? "ALL" : area.getName())
            .append(", method = ").append(method == null ? "ALL" : method.name)
            .append( (perc < 100  && perc > 0) ? (", " + perc + "%") : "" )
            .append( (range != null) ? (", proposition range = " + range) : "" )
            .append( (maxCount > 0) ? (", max count = " + maxCount) : "" );
        return sb.toString();
    }

    @Override
    public List<Cognema_Tokenized> filter(Collection<Cognema_Tokenized> prirotra) {
        // Steps run in a fixed order: area, method and length predicates first, then the percent
        // is taken from the head of what passed, then the count cap. With 200 passing, perc 10 and
        // maxCount 5, the cap trims the percent slice to its first 5.
        Iterable<Cognema_Tokenized> iter = prirotra;
        List<Predicate<Cognema_Tokenized>> predicates = new ArrayList<>();
        predicates.add(new AreaFilter(area));
        predicates.add(new MethodFilter(method));
        predicates.add(new PropLengthFilter(range));
        iter = Iterables.filter(iter, Predicates.and(predicates));
        List<Cognema_Tokenized> list = Lists.newArrayList(iter);
        // 0, negative values and values of 100 or more leave the list whole.
        if (perc >= 1 && perc < 100) {
            List<Cognema_Tokenized> tmp = new ArrayList<>();
            tmp.addAll(CollectionUtils.getPercentFromHead(list, perc));
            list = tmp;
        }
        if (maxCount > 0) {
            // CountFilter keeps state, so a new one is built on each call and the filtered view is
            // walked exactly once here; walking it again would meet a spent counter.
            return Lists.newArrayList(Iterables.filter(list, new CountFilter(maxCount)));
        }
        return list;
    }

    //Удаление дисаномалий для которых нет общей области
    //достаточно, чтобы коллекция была пустой, что означает все области.
    //или чтобы однин из ключей коллекции входил в кэш коллекцию
    private static class AreaFilter implements Predicate<Cognema_Tokenized> {

        private Set<Integer> areas = new HashSet<>();

        public AreaFilter(Set<Integer> areas) {
            this.areas.addAll(areas);
        }
        public AreaFilter(Area area) {
            if (area != null) {
                this.areas.add(area.getKey());
            }
        }

        @Override
        public boolean apply(Cognema_Tokenized cognema) {
            // A cognem passes when it shares at least one area key with the filter.
            Set<Integer> cognAreas = cognema.getAreasKeys();
            //раз не задано, значит - все подряд
            if (areas.isEmpty()) {
                return true;
            }
            //если задано, то выбираются те, которые пересекаются
            for(Integer areaKey : areas) {
                if (cognAreas.contains(areaKey)) {
                    return true;
                }
            }
            return false;
        }
    }

    //Пропускает только первые maxCount дисаномалий
    private static class CountFilter implements Predicate<Cognema_Tokenized> {
        private final int maxCount;
        /**
         * Counts accepted items and is never reset, so one instance serves a single pass.
         */
        private int counter;

        public CountFilter(int maxCount) {
            this.maxCount = maxCount;
            this.counter = 0;
        }

        @Override
        public boolean apply(Cognema_Tokenized cognema) {
           if (counter < maxCount ) {
                counter++;
                return true;
            }
            return false; 
        }   
    }

    //Удаление дисаномалий для которых нет общего метода
    //достаточно, чтобы коллекция была пустой, что означает все методы.
    //или чтобы однин из ключей коллекции входил в кэш коллекцию
    private static class MethodFilter implements Predicate<Cognema_Tokenized> {
        private Set<Integer> methods = new HashSet<>();

        public MethodFilter(Set<Integer> methods) {
            this.methods.addAll(methods);
        }

        public MethodFilter(Method method) {
            if (method != null) {
                this.methods.add(method.key);
            }
        }

        @Override
        public boolean apply(Cognema_Tokenized cognema) {
            if (methods.isEmpty()) {
                return true;
            }
            return methods.contains(cognema.getMethod());
        }
    }

    //Удаление дисаномалий для которых не попадают в заданную длину исходного предложения
    //если диапазон не задан, то проходят все
    private static class PropLengthFilter implements Predicate<Cognema_Tokenized> {

        private Range range;

        public PropLengthFilter(Range range) {
            this.range = range;
        }

        @Override
        public boolean apply(Cognema_Tokenized cognema) {
            if (range == null) {
                return true;
            }

            // Both ends are inclusive, and length is measured in LEM sense units.
            return cognema.getSenseUnits(GrammarQueries.LemType.LEM).size() >= range.minLength
                    && cognema.getSenseUnits(GrammarQueries.LemType.LEM).size() <= range.maxLength;
        }
    }

    /**
     * Returns the count areas met in the most prirotra, most frequent first. A cognem with several
     * areas adds one to each of them. count must lie between 0 and the number of distinct area
     * keys, or subList throws IndexOutOfBoundsException. Ties keep the HashMap iteration order,
     * which is unspecified.
     */
    public static List<Area> mostPopularAreas(PrirotraViews cViewer, int count) {
        Iterable<Cognema_Tokenized> prirotra = cViewer.getTokenized(GrammarQueries.LemType.LEM).values();
        Map<Integer, ItemCounted> areas = new HashMap<>();
        for (Cognema_Tokenized cogn : prirotra) {
            for (Integer areaKey : cogn.getAreasKeys()) {
                if (areas.containsKey(areaKey)) {
                    ItemCounted ac = areas.get(areaKey);
                    ++ac.count;
                } else {
                    ItemCounted ac = new ItemCounted();
                    ac.key = areaKey;
                    ac.count = 1;
                    areas.put(areaKey, ac);
                }
            }
        }
        List<ItemCounted> list = new ArrayList<>();
        list.addAll(areas.values());
        Collections.sort(list, new Comparator<ItemCounted>() {
            @Override
            public int compare(ItemCounted o1, ItemCounted o2) {
                // Negated so the list sorts by count in descending order.
                return -1 * o1.count.compareTo(o2.count);
            }
        });

        List<Area> res = new ArrayList<>();
        for (ItemCounted ac : list.subList(0, count)) {
            res.add(new Area(ac.key, cViewer.getArea(ac.key)));
        }
        return res;
    }

    /**
     * Works like mostPopularAreas, but each cognem adds exactly one to its single method key. The
     * same bounds on count apply.
     */
    public static List<Method> mostPopularMethods(PrirotraViews cViewer, int count) {
        Iterable<Cognema_Tokenized> prirotra = cViewer.getTokenized(GrammarQueries.LemType.LEM).values();
        Map<Integer, ItemCounted> items = new HashMap<>();
        for (Cognema_Tokenized cogn : prirotra) {
            Integer methodKey = cogn.getMethod();
            if (items.containsKey(methodKey)) {
                ItemCounted ac = items.get(methodKey);
                ++ac.count;
            } else {
                ItemCounted ac = new ItemCounted();
                ac.key = methodKey;
                ac.count = 1;
                items.put(methodKey, ac);
            }
        }
        List<ItemCounted> list = new ArrayList<>();
        list.addAll(items.values());
        Collections.sort(list, new Comparator<ItemCounted>() {
            @Override
            public int compare(ItemCounted o1, ItemCounted o2) {
                return -1 * o1.count.compareTo(o2.count);
            }
        });

        List<Method> res = new ArrayList<>();
        for (ItemCounted ac : list.subList(0, count)) {
            res.add(new Method(ac.key, cViewer.getMethod(ac.key)));
        }
        return res;
    }

    /**
     * Mutable counter for one key. count is boxed, so each increment creates a new Integer.
     */
    private static class ItemCounted {
        public Integer key;
        public Integer count;
    }
}
