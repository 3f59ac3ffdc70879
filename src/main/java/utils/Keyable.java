/*
 * Anything exposing a key; CollectionUtils.keys gathers these keys into a list.
 */
package utils;

public interface Keyable<T> {

    T getKey();

}
