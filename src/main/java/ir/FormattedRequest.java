/*
 * Turns an ID into one string and back: tokens joined by spaces, then "|", then prevs joined by
 * spaces. For example, tokens [a, b] with prevs [c] give "a b|c". deserialize splits the string on
 * "|" and then on spaces.
 */
package ir;

import com.google.common.collect.Lists;

import java.util.List;

import utils.MyFuncs;

public class FormattedRequest {
    private static final String PREV_DELIMETER = "|";
    private static final String TOKENS_DELIMETER = " ";

    public String serialize(CacheEntity.ID id) {
        List<String> prev = id.getPrevs();
        List<String> tokens = id.getTokens();

        // If tokens are empty but prevs are not, the prevs are written as tokens, so they come
        // back as tokens with no prevs. The ID's own lists are not modified.
        if(tokens.isEmpty()) {
            if(prev.isEmpty()) {
                return "";
            }
            else {
                tokens = Lists.newArrayList(prev);
                prev = Lists.newArrayList();
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(String t : tokens) {
            if(first) first = false;
            else sb.append(TOKENS_DELIMETER);
            sb.append(t);
        }
        // The "|" is always written, so tokens [a] with no prevs give "a|".
        sb.append(PREV_DELIMETER);
        first = true;
        for(String p : prev) {
            if(first) first = false;
            else sb.append(TOKENS_DELIMETER);
            sb.append(p);
        }
        
        return sb.toString();
    }

    public CacheEntity.ID deserialize(String formatted) {
        List<String> toks = Lists.newArrayList();
        List<String> list = MyFuncs.separateTokens(formatted, PREV_DELIMETER, false);
        // Tokens are taken only when the "|" split yields one or two parts; any other count leaves
        // toks empty.
        if(list.size() == 1 || list.size() == 2) { // также запросы вида "токены |"
            toks = MyFuncs.separateTokens(list.get(0).trim(), TOKENS_DELIMETER, false);
        }
        List<String> prevs;
        if(list.size() == 2) { // требуем два элемента иметь
            prevs = MyFuncs.separateTokens(list.get(1).trim(), TOKENS_DELIMETER, false);
        }
        else {
            prevs = Lists.newArrayList();
        }
        // Goes through the checking constructor, so input that yields no tokens throws
        // IllegalArgumentException.
        return new CacheEntity.ID(prevs, toks);
    }
}
