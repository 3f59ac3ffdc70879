/*
 * Wraps a collection of ReachedUnit values and returns that same reference, without copying it.
 */
package syletia;

import java.util.Collection;

import modeling.ReachedUnit;

public class ModelingResults {

    private final Collection<ReachedUnit> reached;


    public ModelingResults(Collection<ReachedUnit> reached){
        this.reached = reached;
    }

    public Collection<ReachedUnit> getReached(){
        return reached;
    }
}
