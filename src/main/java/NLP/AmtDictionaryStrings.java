/*
 * Maps text to sequences of character codes for approximate matching, with a terminal key that
 * marks the end of a source string.
 */
package NLP;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Set of commons for creating dictionary for string sequence
 * (For example, in string "a he" the 'a' = 97, 'h' = 104)
 */
public class AmtDictionaryStrings extends AmtDictionary<String> {
    private static final int FINAL_KEY = 256;

    private AmtDictionaryStrings(Map<Integer, String> map) {
        super(map);
    }

    public static AmtDictionaryStrings newInstance() {
        Map<Integer, String> map = Maps.newHashMap();

        // Fills keys 0 through 254 with the one-character string of that code.
        for (char c = 0; c < 255; c++) {
            map.put((int) c, String.valueOf(c));
        }
        map.put(FINAL_KEY, "F$");

        return new AmtDictionaryStrings(map);
    }

    /**
     * For "a he" this gives [97, 32, 104, 101, 256].
     */
    public List<Integer> getSource(String s) {
        List<Integer> res = getPattern(s);
        res.add(FINAL_KEY);
        return res;
    }

    public List<Integer> getPattern(String s) {
        List<Integer> res = Lists.newArrayList();
        for(char c: s.toCharArray())
            res.add((int) c);
        return res;
    }

    @Override
    public String getName(int key) {
        if(key == FINAL_KEY)
            return "F$";

        String val = map.get(key);
        // A code outside the filled keys has no entry and throws IllegalStateException.
        if(val == null)
            throw new IllegalStateException("Object with key "+key+" doesn't exist in dictionary.");
        return val;
    }

}
