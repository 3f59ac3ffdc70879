/*
 * Static helpers for tokenizing strings, whole-string regex checks, building a Timestamp from
 * calendar fields, Swing cursor, centering and message calls, rounding and compact number text,
 * finding the smallest unused positive integer, page counts, bounds-checked substrings and
 * null-on-failure integer parsing. They share no mutable state except the public SHOW_DEBUG flag,
 * so call order does not matter. doubleToString splits its formatted number with separateTokens,
 * and fillAlphabet is the one instance method.
 */
package utils;

import com.google.common.collect.Lists;

import corejava.Format;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General purpose util class. Contains numerous, some times generified methods
 */
public class MyFuncs {

    private static final Logger logger = LoggerFactory.getLogger(MyFuncs.class);

    public static boolean SHOW_DEBUG = true;
    public static final String LEM_TYPE_NOT_SUPPORTED = "LemType isn't supported.";
    public static final String BingAppID = "YOUR_BING_APP_ID";
    /**
     * One or more characters, none of them a square bracket; used with agreeWithPattern it accepts
     * only non-empty, bracket-free strings.
     */
    public static final String SENTENCE_REGEX =  "[^\\[\\]]+"; 

    static public void NOT_SUPPORTED(){
        throw new java.lang.IllegalStateException("Not supported yet.");
    }

    static public List<String> separateTokens(String str, boolean firstLowerCase){
        return separateTokens(str, "\t;: .,?!'\"", firstLowerCase);
    }

    /**
     * Only the first match found is checked, and it must start at 0 and end at the string's
     * length, so pattern "a|ab" on "ab" finds "a" and returns false.
     */
    static public Boolean agreeWithPattern(String s, String pattern){
        Pattern p = Pattern.compile(pattern);
        Matcher prefixMatcher = p.matcher(s);
        if (prefixMatcher.find() && prefixMatcher.start()==0
                && prefixMatcher.end()==s.length()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Runs of delimiters count as one gap and delimiters at the ends are dropped, so ",a,,b" gives
     * [a, b]; only the first token is lower-cased.
     */
    static public List<String> separateTokens(String str, String delimeters, boolean firstLowerCase){
        StringTokenizer sToken = new StringTokenizer(str, delimeters);
        ArrayList<String> result = Lists.newArrayListWithCapacity(sToken.countTokens());
        while (sToken.hasMoreTokens()){
            result.add(sToken.nextToken());
            if (result.size()==1 && firstLowerCase) {
                result.set(0, result.get(0).toLowerCase());
            }
        }
        return result;
    }

    /**
     *
     * @param year
     * @param month counter: 1 - January,..., 12 - December
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @param millisecond
     * @return
     */
    static public Timestamp makeTimestamp(int year, int month, int day, int hour, int minute, int second, int millisecond){
        // Starts from the current time in the default time zone, then overwrites every field;
        // out-of-range values roll over, so month 13 gives January of the next year.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month-1); //  in Calendar numbering starts from 0
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        return new Timestamp(cal.getTimeInMillis());
    }

    public static void cursorWait(JFrame frm){
        Cursor curs = new Cursor(Cursor.WAIT_CURSOR);
        frm.setCursor(curs);
    }
    public static void cursorDefault(JFrame fr){
        Cursor curs = new Cursor(Cursor.DEFAULT_CURSOR);
        fr.setCursor(curs);
    }
    public static void cursorWait(JDialog dlg){
        Cursor curs = new Cursor(Cursor.WAIT_CURSOR);
        dlg.setCursor(curs);
    }
    public static void cursorDefault(JDialog dlg){
        Cursor curs = new Cursor(Cursor.DEFAULT_CURSOR);
        dlg.setCursor(curs);
    }
    
    /**
     * Uses compareTo, not equals, so BigDecimal 2.0 and 2.00 count as equal; two nulls are equal,
     * one null is not.
     */
    public static <T extends Comparable> boolean isEqual(T s1, T s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else if (s1.compareTo(s2)==0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the box, adds the 32 single chars of the range, then all 1024 ordered pairs of them,
     * 1056 items in all.
     */
    public void fillAlphabet(JComboBox cbx){
        cbx.removeAllItems();
        for (char ch1='\u0430'; ch1<='\u044f'; ch1++){
            cbx.addItem(String.valueOf(ch1));
        }
        for (char ch1='\u0430'; ch1<='\u044f'; ch1++){
            for (char ch2='\u0430'; ch2<='\u044f'; ch2++){
                String chUnite = String.valueOf(ch1)+String.valueOf(ch2);
                cbx.addItem(chUnite);
            }
        }
    }

    /**
     * Uses the frame's current size, so call it after sizing or pack: a 400x300 frame with center
     * (960, 540) is placed at (760, 390).
     */
    public static void setLocationCenter(JFrame frame){
        Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        int x = p.x - frame.getWidth()/2;
        int y = p.y - frame.getHeight()/2;
        frame.setLocation(x, y);
    }

    public static void setLocationCenter(JDialog dlg){
        Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();

        int x = p.x - dlg.getWidth()/2;
        int y = p.y - dlg.getHeight()/2;
        dlg.setLocation(x, y);
    }

    /**
     * Displays message using JOptionPane.showMessageDialog(dialog, message);
     * @param dialog
     * @param message
     */
    public static void showMessage(Window dialog, String message){
        JOptionPane.showMessageDialog(dialog, message);
    }

    /**
     * BigDecimal(double) keeps the exact binary value and HALF_UP rounds that value:
     * round(3.14159, 2) gives 3.14.
     */
    public static Double round(double dbl, int precision){
        return new BigDecimal(dbl).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Splits on comma or dot so either decimal separator works, then trims trailing zeros but
     * keeps one fractional digit: 3.1400 becomes 3.14, 2.000 becomes 2.0. A trimmed result uses a
     * dot; with precision 0 the formatted text is returned as is.
     */
    public static String doubleToString(Double dbl, int precision){
        Format form = new Format("%."+precision+"f");
        String res = form.format(dbl.doubleValue());
        List<String> parts = separateTokens(res, ",.", false);
        if (parts.size()==2){
            String tail = parts.get(1); //  digits after . or ,
            int tailSize = tail.length();
            for (int i=tail.length()-1; i>0 && parts.get(1).charAt(i)=='0'; i--){
                tailSize--;
            }
            if (tailSize<tail.length())
                res = parts.get(0)+"."+tail.substring(0, tailSize);
        }
        return res;
    }

    /**
     * Gets first not found number in arr. Check values starts from 1.
     * @param arr
     * @return
     */
    public static int getFreeValue(ArrayList<Integer> arr){
        // Tests 1, 2, 3 in turn against the whole list and returns the first absent value: [1, 2,
        // 4] gives 3, an empty list gives 1.
        int value = 1;
        boolean found = true;  //  value is in the List
        while (found){
            found = false;
            for(int i=0; !found && i<arr.size(); i++){
                if (arr.get(i)==value) found = true;
            }
            if (!found) return value;
            value++;
        }
        return -1;
    }

    /**
     * Page numbers begin from 0 to pagesCount-1
     * @param items  total number of elements
     * @param pageSize  number of element on each page
     * @return pages number
     */
    public static int getPagesCount(int items, int pageSize){
        // Ceiling division: 10 items with page size 3 gives 3, and 9 < 10 makes it 4. Page size 0
        // throws ArithmeticException.
        int count = items/pageSize;
        if (count*pageSize<items) {
            count++;
        }
        return count;
    }

    /**
     * Replacement for StringBuilder.substring after DeQuote
     * @param str
     * @param begin
     * @param end
     * @return
     */
    public static String SubString(String str, int begin, int end){
        // end is inclusive and both indexes must be below the length: ("hello", 1, 3) gives "ell",
        // ("hello", 1, 5) gives ""; begin must not exceed end + 1.
        if (begin<0 || end<0){
            return "";
        }
        if (str.length()>begin && str.length()>end){
            str = str.substring(begin, end+1);
        }else{
            str = "";
        }
        return str;
    }

     /**
     * Replacement for StringBuilder.substring after DeQuote
     * @param str
     * @param begin
     * @return
     */
    public static String SubString(String str, int begin){
        // ("abc", 1) gives "bc"; begin at or past the length gives "" instead of throwing.
        if (str.length()>begin){
            str = str.substring(begin);
        }else{
            str = "";
        };
        return str;
    }

    /**
     * Converts String to Integer. Returns null in case of errors.
     * @param s
     * @return
     */
    public static Integer toInt(String s){
        // Null, empty, non-numeric or out-of-range text makes Integer.valueOf throw
        // NumberFormatException, so each of these gives null.
        Integer res;
        try{
            res = Integer.valueOf(s);
        }catch (NumberFormatException ex){
            res = null;
        }
        return res;
    }
}
