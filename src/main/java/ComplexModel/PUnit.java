package ComplexModel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dbPackage.DatabaseFunc;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import modeling.ReachedUnit;

import org.jetbrains.annotations.NotNull;

import jalmeTec.GrammarQueries;

import utils.CompareUtils;
import utils.Keyable;

/**
 singular utilized object similar to symbols
 @see jalmeTec.Symbol
 */
public class PUnit implements Keyable<Integer>, Serializable {

    private final GrammarQueries.LemType lemType;
    private final Integer sym;
    private final String name;
    private final boolean SW;
    /**
     * Separates the four fields written by toString and split again by newInstanceFromPattern.
     */
    public static final String splitter = " spl ";
    /**
     * Cached hash, where 0 means not yet computed; volatile so a value cached by one thread is
     * seen by others.
     */
    private volatile int hashCode;

    public PUnit(GrammarQueries.LemType lemType, Integer sym, String name, boolean SW) {
        this.lemType = lemType;
        this.sym = sym;
        this.name = name;
        this.SW = SW;
    }

    /**
     * Defaults to the LEM type and SW false.
     */
    public PUnit(Integer sym, String name) {
        this.lemType = GrammarQueries.LemType.LEM;
        this.sym = sym;
        this.name = name;
        this.SW = false;
    }

    /**
     * Shared by all callers of createMock, so a name maps to one mock for the whole program.
     */
    private static Map<String, PUnit> mocks = Maps.newHashMap();
    private static int mockCounter = 0;

    /**
     Returns the mock unit stored for the name, creating
     and storing a new one on the first request, so that
     no two mock units with the same name are created.
     @param name
     @return mock unit for the name
     */
    @NotNull
    public static PUnit createMock(@NotNull String name)  {
        if(mocks.containsKey(name)) {
            return mocks.get(name);
        } else {
            // Pre-increment makes the first mock's sym 1, the second 2, and so on.
            final PUnit res = new PUnit(++mockCounter, name);
            mocks.put(name, res);
            return res;
        }
    }


    /**
     deserialize a PUnit instance from a string
     made with the toString method
     @see PUnit#toString
     @param pattern serialized symbol line
     @return new PUnit instance
     */
    public static PUnit newInstanceFromPattern(String pattern) {
        String[] arr = pattern.split(splitter);
        // Any count other than four fields gives null rather than an exception.
        if (arr.length != 4) {
            return null;
        }
        GrammarQueries.LemType lemTypeVal = GrammarQueries.LemType.fromString(arr[0]);
        Integer symVal = null;
        // StringBuilder writes a null sym as "null", so that text maps back to a null sym; any
        // other non-numeric text throws NumberFormatException.
        if (arr[1].compareTo("null") != 0 && arr[1].compareTo("NULL") != 0) {
            symVal = Integer.valueOf(arr[1]);
        }
        String nameVal = arr[2];
        // Boolean.valueOf gives false for anything but "true", ignoring case.
        boolean SWVal = Boolean.valueOf(arr[3]);
        return new PUnit(lemTypeVal, symVal, nameVal, SWVal);
    }

    /**
     extracts names of the units into
     a list of strings
     @param units given collection of proposal units
     @return list of names of the collection
     */
    public static List<String> getNames(Collection<PUnit> units) {
        List<String> names = Lists.newArrayList();
        for (PUnit unit : units) {
            names.add(unit.getName());
        }
        return names;
    }

    public Boolean isSW() {
        return SW;
    }

    public GrammarQueries.LemType getLemType() {
        return lemType;
    }

    public String getName() {
        return name;
    }

    public Integer getSym() {
        return sym;
    }

    @Override
    public Integer getKey() {
        // A unit with no positive sym is keyed by its name's hash made non-positive, keeping it
        // apart from positive sym ids; a hash of 42 gives key -42.
        Integer skey = getSym();
        if(skey == null || skey <= 0) {
            Integer hCode = name.hashCode();
            if(hCode > 0) {
                // We use negative numbers to avoid conflicts with the sym ids
                hCode = -1 * hCode;
            }
            return hCode;
        } else {
            return getSym();
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(lemType.toString()).append(splitter).
                append(sym).append(splitter).append(DatabaseFunc.code(name)).
                append(splitter).append(SW);
        return s.toString();
    }

    /**
     glues collection elements' names with a delimeter
     @param units given collection of proposal units
     @param delimeter delimeter <b>PUnit.splitter</b> mostly to
     use it with some other proposal class functionality
     @return string gathered from the given units
     */
    public static String concateNames(Collection<PUnit> units, String delimeter) {
        StringBuilder res = new StringBuilder();
        for (PUnit unit : units) {
            // The delimiter goes only between names, never before the first one.
            if (res.length() > 0) {
                res.append(delimeter);
            }
            res.append(unit.getName());
        }
        return res.toString().trim();
    }

    /**
     hash code is computed lazily on the first call
     and cached in the field afterwards
     @return hash code of the unit
     */
    @Override
    public int hashCode() {
        if(hashCode == 0) {
            int hash = 7;
            hash = 59 * hash + (this.lemType != null ? this.lemType.hashCode() : 0);
            hash = 59 * hash + (this.sym != null ? this.sym.hashCode() : 0);
            hash = 59 * hash + (this.name != null ? this.name.hashCode() : 0);
            hash = 59 * hash + (this.SW ? 1 : 0);
            hashCode = hash;
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else {
            if(o == null) {
                return false;
            }
            if(o.getClass() == PUnit.class) {
                PUnit pn = (PUnit) o;
                // Different cached hashes settle inequality at once; equal hashes still need the
                // fields compared.
                if(hashCode() != pn.hashCode()) {
                    return false;
                }
                return pn.lemType == lemType && CompareUtils.nullableEquals(pn.sym, sym) && pn.name.equals(name);
            } else {
                if(o.getClass().isAssignableFrom(PUnit.class) || o.getClass().isAssignableFrom(ReachedUnit.class)) {
                    final PUnit pn = (PUnit) o;
                    return pn.lemType == lemType && CompareUtils.nullableEquals(pn.sym, sym) && pn.name.equals(name);
                }

                return false;
            }
        }

    }

    /**
     extracts symbols keys from a units collection
     @param units proposal units collection
     @return list of positive symbols ids for the collection
     */
    public static List<Integer> toSyms(Collection<PUnit> units) {
        List<Integer> syms = Lists.newArrayList();
        for (PUnit unit : units) {
            // Only positive syms are kept, matching getKey, which keys null and non-positive ones
            // by name.
            if (unit.getSym() != null && unit.getSym() > 0) {
                syms.add(unit.getSym());
            }
        }
        return syms;
    }

    /**
     most significant place for this functionality
     is keeping constant proposal units in the model.
     Anyway sometimes you need to make a copy, and the place
     is singular
     @return the instance itself, as the class is immutable
     */
    public PUnit getCopy() {
        // immutable class
        return this;
    }

    /**
     makes PUnit proposals from the symbols ids.
     Assumes lemmatization mode
     @param syms given list of symbols ids
     @return list of proposals, uses syms ids instead of word form
     */
    public static List<PUnit> mockPropos(Iterable<Integer> syms) {
        // Each id is also the name, so sym 17 gives the name "17"; these units are not stored
        // among the mocks.
        List<PUnit> res = Lists.newArrayList();
        for (Integer sym : syms) {
            PUnit unit = new PUnit(GrammarQueries.LemType.LEM, sym, String.valueOf(sym), false);
            res.add(unit);
        }
        return res;
    }
}
