package utils;

import org.jetbrains.annotations.NotNull;

public class StringUtils {

    /**
     * Extract substring to usability. Works different way if the string is longer than limit and vice versa
     * @param str
     * @param size
     * @param addDots
     * @return
     */
    public static String limit(String str, int size, boolean addDots){
        // The dots count toward size: ("abcdefgh", 6, true) gives "abc...". No dots are added when
        // size is below 4 or the string fits (size at or above the length).
        if (size<4 || size >= str.length()) addDots = false;
        if (addDots) size-=3;
        return str.substring(0, Math.min(size, str.length()))+(addDots ? "..." : "");
    }

    /**
     * Covers only the contiguous ranges а-я, А-Я and ASCII letters, so ё is not included.
     */
    public static boolean isRuEngLetter(char c){
        return (c>='а' && c<='я') || (c>='А' && c<='Я') || (c>='a' && c<='z') || (c>='A' && c<='Z');
    }

    public static boolean isNum(char c){
        return (c>='0' && c<='9');
    }

    public static boolean isWhitespace(char c){
        return c == ' ' || c == '\t';
    }

    /**
     * Get last token in the string to analyze string may be some information hint
     * Separator is last whitespace.
     * @param s
     * @return
     */
    public static String lastToken(@NotNull String s){
        // The last space or tab separates: "a\tb c" and "a b\tc" both give "c". A trailing space or
        // tab gives "".
        if (s.isEmpty()) return "";
        int ws = s.lastIndexOf(' ');
        ws = Math.max(ws, s.lastIndexOf('\t'));
        if (ws == -1) return s;
        if (ws == s.length()-1) return "";
        return s.substring(ws+1);
    }
}
