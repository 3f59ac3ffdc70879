/*
 * Declares an empty class with no fields or methods.
 */
package NLP;

public class StringAmtDictionary {

}
