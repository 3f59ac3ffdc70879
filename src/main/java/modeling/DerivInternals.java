/*
 * Holds the serializable result of one derivation: the root point, the reached units, every point
 * keyed by its hash code and the executions grouped by integer key. saveResults sets all four in
 * one call.
 */
package modeling;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DerivInternals implements Serializable {
    private Map<Integer, CPoint> points = Maps.newHashMap();
    private Multimap<Integer, ExecTrans> deriv = HashMultimap.create();
    private CPoint root;
    private ReachedUnits reached;

    public void saveResults(CPoint root, ReachedUnits reached,
                            Set<CPoint> points, Multimap<Integer, ExecTrans> deriv) {
        setPoints(points);
        setDeriv(deriv);
        setRoot(root);
        setReached(reached);
    }

    public Multimap<Integer, ExecTrans> getDeriv() {
        return deriv;
    }

    public void setDeriv(Multimap<Integer, ExecTrans> deriv) {
        this.deriv = deriv;
    }

    public Map<Integer, CPoint> getPoints() {
        return points;
    }

    /**
     * Builds a new map, so later changes to pts do not reach it; of several points with equal hash
     * codes, only the last one is kept.
     */
    public void setPoints(Collection<CPoint> pts) {
        this.points = Maps.newHashMap();
        for (CPoint pt : pts) {
            points.put(pt.hashCode(), pt);
        }
    }

    public ReachedUnits getReached() {
        return reached;
    }

    public void setReached(ReachedUnits reached) {
        this.reached = reached;
    }

    public CPoint getRoot() {
        return root;
    }

    public void setRoot(CPoint root) {
        this.root = root;
    }

}
