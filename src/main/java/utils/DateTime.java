/*
 * Date and time helpers: zero-padded text stamps of the current local time built from Calendar
 * fields, a Joda-Time formatter for epoch milliseconds, a range check on date parts, and
 * null-aware conversion between Date and millisecond values. msec and date undo each other, except
 * that 0 milliseconds maps to null.
 */
package utils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTime {
    
    public static final long TWO_WEEKS_IN_MSEC = 1000*3600*24*14;
    public static final int ONE_SECOND = 1000;

    /**
     * Left-pads the decimal text with zeros to countOfLetters characters, e.g. (7, 2) gives "07";
     * text that is already long enough is returned unchanged.
     */
    private static String toString00X(int value, int countOfLetters) {
        String res = String.valueOf(value);
        while (res.length() < countOfLetters) {
            res = "0" + res;
        }

        return res;
    }

    static public String currentDateTime(){
        Calendar cal = Calendar.getInstance();
        // Produces yyyy.MM.dd_HH.mm.ss; Calendar.MONTH counts from zero, hence the +1.
        String result =  toString00X(cal.get(Calendar.YEAR),4) + "." + 
                toString00X(cal.get(Calendar.MONTH) + 1,2) + "." + 
                toString00X(cal.get(Calendar.DATE),2) + "_" +
                toString00X(cal.get(Calendar.HOUR_OF_DAY),2) + "." +
                toString00X(cal.get(Calendar.MINUTE) ,2) + "." + 
                toString00X(cal.get(Calendar.SECOND),2) ;
        
        return result;
    }
    
    static public Integer currentYear(){
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }
    
    static public Boolean correctDate(int YEAR, int MONTH, int DAY, int HOUR, int MINUTE, int SECOND)
    {    
        // Years are accepted after 1970 and up to five years past the current one; the other parts
        // are checked only against fixed ranges.
        if ((YEAR > currentYear() + 5) || (YEAR <= 1970)) return false;
        if ((MONTH > 12) || (MONTH < 1)) return false;
        if ((DAY > 31) || (DAY < 1)) return false;
        if ((HOUR > 23) || (HOUR < 0)) return false;
        if ((MINUTE > 59) || (MINUTE < 0)) return false;
        if ((SECOND > 59) || (SECOND < 0)) return false;
        return true;
    }
    
    static public String getCurrentTime(){
        Calendar cal = Calendar.getInstance();
        String result = toString00X(cal.get(Calendar.HOUR_OF_DAY),2) + "." +
                toString00X(cal.get(Calendar.MINUTE) ,2) + "." + 
                toString00X(cal.get(Calendar.SECOND),2) ;
        return result;
    }
    
    static public String  format(long msec){
        org.joda.time.DateTime time = new org.joda.time.DateTime(msec);
        // Uses dashes in the date part, unlike the dotted currentDateTime text, and the default
        // time zone.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd_HH.mm.ss");        
        return time.toString(fmt);
    }
    
    static public Timestamp newTimestamp(int year, int month, int day, int hour, int min, int sec)
    {
        org.joda.time.DateTime time = new org.joda.time.DateTime(year, month, day, hour, min, sec, 0);
        return new Timestamp(time.getMillis());
    }
    
    
    @Nullable
    static public Long msec(@Nullable Date date)
    {
        if(date==null) return null;
        else return date.getTime();
    }
    
    @Nullable
    static public Date date(@Nullable Long msec)
    {
        // Zero is treated like null, so a stored 0 comes back as no date.
        if(msec==null || msec == 0)return null;
        else return new Date(msec);
    }
}
