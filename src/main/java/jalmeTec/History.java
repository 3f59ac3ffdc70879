package jalmeTec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Для каждой позиции текущего предложения - позиции исходного предложения, из которых она
 * получена, и отметки исходных позиций, уже поглощённых правилами. Не изменяется после создания.
 */
public class History implements Serializable {

    private final List<Set<Integer>> origins;
    private final boolean[] srcUsage;

    private History(List<Set<Integer>> origins, boolean[] srcUsage) {
        this.origins = origins;
        this.srcUsage = srcUsage;
    }

    /**
     * Позиция i получена из исходной позиции i, ни одна не поглощена.
     */
    public static History newBlank(int size) {
        List<Set<Integer>> origins = Lists.newArrayListWithCapacity(size);
        for (int i = 0; i < size; i++) {
            origins.add(ImmutableSet.of(i));
        }
        return new History(origins, new boolean[size]);
    }

    /**
     * Units pos..pos+leftReplace-1 give way to rightSize new units, each of which comes from all the
     * source positions of the replaced ones; those source positions are marked used. Returns a new
     * history.
     */
    public History applyRule(int pos, int leftReplace, int rightSize) {
        Set<Integer> consumed = Sets.newHashSet();
        for (int i = pos; i < pos + leftReplace; i++) {
            consumed.addAll(origins.get(i));
        }
        boolean[] usage = srcUsage.clone();
        for (int src : consumed) {
            usage[src] = true;
        }
        Set<Integer> fromRule = ImmutableSet.copyOf(consumed);
        List<Set<Integer>> newOrigins = Lists.newArrayList(origins.subList(0, pos));
        for (int i = 0; i < rightSize; i++) {
            newOrigins.add(fromRule);
        }
        newOrigins.addAll(origins.subList(pos + leftReplace, origins.size()));
        return new History(newOrigins, usage);
    }

    public History getCopy() {
        return new History(Lists.newArrayList(origins), srcUsage.clone());
    }

    public List<Boolean> getSrcUsage() {
        List<Boolean> usage = Lists.newArrayListWithCapacity(srcUsage.length);
        for (boolean used : srcUsage) {
            usage.add(used);
        }
        return usage;
    }

    @Override
    public String toString() {
        return "Hist:" + origins + ", used " + Arrays.toString(srcUsage);
    }
}
