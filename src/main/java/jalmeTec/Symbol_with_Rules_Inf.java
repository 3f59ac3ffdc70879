/*
 * Symbol view that also exposes its left and right rule key sets.
 */
package jalmeTec;

import java.util.Set;

public interface Symbol_with_Rules_Inf extends Symbol_Interface{

    public Set<Integer> getLeftRules();
    
    public Set<Integer> getRightRules();
}
