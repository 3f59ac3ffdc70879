/*
 * Stores cognemas in the figures table and reads them back as Cognema_Tokenized objects; each row
 * holds sign, sense, method, receipt flag, area keys and four serialized unit lists. The
 * constructor loads the methods and areas lookup tables once. readPrirotra loads every figures row
 * into a cache that getTokenized, getSymsAreaDistrib and getAnyTokenized read, and only
 * clearCognMaps discards it. All database access goes through the single cdb cursor: querySQL
 * replaces the current result, next advances it, and getCdbNext turns the current row into an
 * object. Saving inserts when the key is not positive or no row has it, and updates otherwise.
 */
package prirotra;

import ComplexModel.PUnit;

import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dbPackage.ContentDBFunc;
import dbPackage.DatabaseFunc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries;

import utils.Map_Set_Container;
import utils.Notification_Interface;

public class PrirotraFactory implements PrirotraViews {
    private static final Logger logger = LoggerFactory.getLogger(PrirotraFactory.class);
    public static final String receipeName = "Рецепт";
    public static final String cognemaPrefix = "Когнема";
    public static final String signPrefix = "Знак";
    public static final String sensePrefix = "Формула смысла";
    /**
     * Column names of the serialized unit lists; both update queries build their column list from
     * these constants, while the inserts spell the same names out.
     */
    public static final String signUnitsField = "sign_units";
    public static final String signLUnitsField = "sign_lunits";
    public static final String senseUnitsField = "sense_units";
    public static final String senseLUnitsField = "sense_lunits";

    /**
     * Shared database helper with one current result; every querySQL replaces it, so a loop over
     * next() must not run another query before it finishes.
     */
    private ContentDBFunc cdb;
    /**
     * Method key to name, loaded once by the constructor; HashBiMap keeps names unique, which lets
     * getMethod(String) look up through inverse().
     */
    private HashBiMap<Integer,String> methods;
    private Map<Integer,String> areas;

    /**
     * Cache of every figures row by key, filled lazily by readPrirotra; save, update and
     * removeCognema leave it untouched.
     */
    private Map<Integer,Cognema_Tokenized> cognTokenized;

    /**
     * Forces the next readPrirotra to reload from the database, so earlier writes become visible
     * to the cached views.
     */
    public void clearCognMaps(){
        cognTokenized=null;
    }

    @Override
    public void closeConnection(){
        cdb.closeConnection();
    }

    @Override
    public boolean hasDBCoincidence(Cognema_Tokenized full){
        // A stored cognema must not match itself, so a positive key is excluded from the search; a
        // key of zero or less means the cognema has no row yet, and any row with the same sign and
        // sense counts.
        if(full.getKey()>0){
            cdb.querySQL("SELECT key FROM figures" +
                    " WHERE sign = '" + DatabaseFunc.code(full.getSign()) + "' " +
                    " AND sense='" + DatabaseFunc.code(full.getSense()) + "' " +
                    " AND key!=" + full.getKey() +
                    " LIMIT 1;");
            if(cdb.next())
                return true;
        }
        else{
            cdb.querySQL("SELECT key FROM figures " +
                    " WHERE sign = '" + DatabaseFunc.code(full.getSign()) + "' " +
                    " AND figures.sense='" + DatabaseFunc.code(full.getSense()) + "' " +
                    "LIMIT 1;"
            );
            if(cdb.next())
                return true;
        }
        return false;
    }

    @Override
    public Map_Set_Container getSymsAreaDistrib(GrammarQueries.LemType lemType) {
        Map_Set_Container<Integer> areasBySyms=new Map_Set_Container<>();
        // Reads the cached full set, so the result reflects the database as of the last
        // readPrirotra load.
        Collection<Cognema_Tokenized> prirotra=readPrirotra().values();
        for(Cognema_Tokenized full:prirotra){
           List<PUnit> sign=full.getSignUnits(lemType);
           // Units without a symbol are skipped; each other symbol is passed with the area keys of
           // the cognema whose sign contains it, so a symbol found in two cognemas is offered both
           // area sets.
           for(PUnit sym :sign)
               if(sym.getSym()!=null)
                  areasBySyms.put(
                        sym.getSym(),
                         full.getAreasKeys());
        }
        return areasBySyms;
    }

    //В общем списке когнем ищется когнема стохастически тождественная, но отличная по ключу
    //такая когнема делает обрабатываемую виртуальную когнему недопустимой и бессмысленной.
    @Override
    public boolean hasVirtualCoincidence(Cognema_Interface full, Map<Integer,? extends Cognema_Interface> workPrirotra){
        if(full.isVirtual()){
            for(Cognema_Interface proc: workPrirotra.values()){
                if(proc.getKey()!=full.getKey()
                        && proc.getSense().compareTo(full.getSense())==0
                        && proc.getSign().compareTo(full.getSign())==0
                 )
                return true;
            }
        }
        return false;
    }
    public boolean removeCognema(int key) throws SQLException {
        boolean res=true;
        String sKey=String.valueOf(key);
        // Existence is checked by loading and decoding the full row; the delete runs only when a
        // row with this key was found.
        Cognema_Interface simple=getCognema(key);
        if (simple!=null){
            cdb.execSQL("DELETE FROM figures WHERE key ="+sKey);
        }
        return res;
    }

    /**
     * Reuses the shared cursor, so it must not be called while another result is being iterated.
     */
    private boolean cognemaExists(int key) {
        cdb.querySQL("SELECT * FROM figures WHERE key = "+key);
        return cdb.next();
    }

    public int save(Cognema_Tokenized cognema) throws SQLException {
        int res=-1;
        boolean replace=false;
        // Example: key 0 always inserts; key 7 updates when row 7 exists, otherwise it inserts and
        // the cognema's key is replaced by the generated one.
        if (cognema.getKey()<=0){
            replace = false;
        } else{
            replace = cognemaExists(cognema.getKey());
        }
        String sSign = DatabaseFunc.code(cognema.getSign());
        String sSense = DatabaseFunc.code(cognema.getSense());
        String sAreas = DatabaseFunc.forPostgresQuoted(cognema.getAreasKeys());

        // Both RAW and LEM unit lists of sign and sense are serialized, so one row stores all four
        // tokenizations.
        String signUnits = DatabaseFunc.encode(cognema.getSignUnits(GrammarQueries.LemType.RAW));
        String signLUnits = DatabaseFunc.encode(cognema.getSignUnits(GrammarQueries.LemType.LEM));
        String senseUnits = DatabaseFunc.encode(cognema.getSenseUnits(GrammarQueries.LemType.RAW));
        String senseLUnits = DatabaseFunc.encode(cognema.getSenseUnits(GrammarQueries.LemType.LEM));

        if (replace) {
            String query=
                    "UPDATE figures SET sign = '"+sSign+"', sense='"+sSense+"', "+
                    " key_meth="+cognema.getMethod()+", receipt="+
                            cognema.isReceipt()+"," +" areas ="+sAreas+","+
                    signUnitsField+"='"+ signUnits +"', "+
                    signLUnitsField+"='"+signLUnits+"', "+
                    senseUnitsField+"='"+ senseUnits +"', "+
                    senseLUnitsField+"='"+senseLUnits+"' "+
                    " WHERE key = " + String.valueOf(cognema.getKey())+";";
            cdb.execSQL(query);
            res=cognema.getKey();
        } else{
            String query="INSERT INTO figures (sign, sense, key_meth, receipt, areas"+
                    ", sign_units, sign_lunits, sense_units, sense_lunits"+
                    ") VALUES('"+sSign+"','"+sSense+"',"+cognema.getMethod()+","+cognema.isReceipt()+","
                    +sAreas+","+
                    "'"+signUnits+"','"+signLUnits+"','"+senseUnits+"','"+senseLUnits+"') "
                    +"RETURNING "+"key"+";";
            cdb.querySQL(query);
            // RETURNING key yields the generated key as one row; if no row comes back, res stays
            // -1, which the list saves count as a failure.
            if (cdb.next()){
                res=cdb.getKey();
                cognema.setKey(res);
            }
        }
        return res;
    }

    /**
     * Same insert-or-update decision for a cognema without unit lists: an update blanks the four
     * unit columns, and an insert leaves them out of the column list.
     */
    public int save(Cognema_Interface cognema) throws SQLException {
        int res=-1;
        boolean replace=false;
        if (cognema.getKey()<=0){
            replace = false;
        } else{
            replace = cognemaExists(cognema.getKey());
        }
        String sSign = DatabaseFunc.code(cognema.getSign());
        String sSense = DatabaseFunc.code(cognema.getSense());
        String sAreas = DatabaseFunc.forPostgresQuoted(cognema.getAreasKeys());

        if (replace) {
            String query=
                    "UPDATE figures SET sign = '"+sSign+"', sense='"+sSense+"', "+
                            " key_meth="+cognema.getMethod()+", receipt="+
                            cognema.isReceipt()+"," +" areas ="+sAreas+","+
                            signUnitsField+"='', "+
                            signLUnitsField+"='', "+
                            senseUnitsField+"='', "+
                            senseLUnitsField+"='' "+
                            " WHERE key = " + String.valueOf(cognema.getKey())+";";
            cdb.execSQL(query);
            res=cognema.getKey();
        } else{
            String query="INSERT INTO figures (sign, sense, key_meth, receipt, areas"+
                    ") VALUES('"+sSign+"','"+sSense+"',"+cognema.getMethod()+","+cognema.isReceipt()+","
                    +sAreas+
                    ") "
                    +"RETURNING "+"key"+";";
            cdb.querySQL(query);
            if (cdb.next()){
                res=cdb.getKey();
                cognema.setKey(res);
            }
        }
        return res;
    }

    //КАК ОБРАБАТЫВАТЬ НЕУДАЧНЫЕ СОХРАНЕНИЯ? ОТКАТ ТРАНЗАКЦИИ (ЕЩЕ НЕ ВКЛЮЧЕНО)!!!
    public boolean save(List<Cognema_Tokenized> cns,
                    Notification_Interface ni
                 )
            throws SQLException
    {
        boolean res=true;
        // Ensures the figures table exists before the first insert.
        cdb.createTable("figures");
        ni.setTotal(cns.size());
        ni.setCurrent(0);
        ni.addMsg("Сохранение когнем в базе данных.");
        // The stop flag is checked before each item, so a stop leaves the remaining items unsaved,
        // and res then reports only failures among those attempted.
        for(Cognema_Tokenized cogn : cns)
        if(!ni.getStop()) {
            // With key -1, save never looks for an existing row, so every item becomes a new row
            // and receives a newly generated key.
            cogn.setKey(-1);// to force saving!!!
            int key=save(cogn);
            if (key<=0) res=false;

            ni.incCurrent();
            ni.composeIterationStatus();
        }
        else
            break;
        ni.addMsg("Сохранение когнем завершено.");
        return res;
    }

    /**
     * Counterpart of the list save for plain cognemas; each is inserted as a new row without unit
     * lists.
     */
    public boolean saveNotTokenized(Collection<Cognema_Interface> cns,
                        Notification_Interface ni
                )
            throws SQLException
    {
        boolean res=true;
        cdb.createTable("figures");
        ni.setTotal(cns.size());
        ni.setCurrent(0);
        ni.addMsg("Сохранение когнем в базе данных.");
        for(Cognema_Interface cogn : cns)
        if(!ni.getStop()) {
            cogn.setKey(-1);// to force saving!!!
            int key=save(cogn);
            if (key<=0) res=false;

            ni.incCurrent();
            ni.composeIterationStatus();
        }
        else
            break;
        ni.addMsg("Сохранение когнем завершено.");
        return res;
    }

    /**
     * Both lookup tables are read only here, so rows added later are not seen by this factory; a
     * method name appearing twice makes HashBiMap.put throw IllegalArgumentException.
     */
    public PrirotraFactory(ContentDBFunc cdb) throws SQLException {
        this.cdb=cdb;

        methods= HashBiMap.create();
        cdb.querySQL("SELECT * FROM methods ORDER BY name;");
        while (cdb.next())
            methods.put(cdb.getKey(),
                        cdb.getName());

        areas = Maps.newHashMap();
        cdb.querySQL("SELECT * FROM areas ORDER BY name;");
        while (cdb.next())
            areas.put(cdb.getKey(),
                    cdb.getName());
    }

    /**
     * Returns the live bimap, so changes made by a caller alter this factory's methods; getAreas
     * returns a copy instead.
     */
    @Override
    public Map<Integer,String> getMethods(){ return methods; }

    @Override
    public Map<Integer,String> getAreas(){return Maps.newHashMap(areas); }

    @Override
    public String getArea(int key){ return areas.get(key); }

    /**
     * Linear scan by exact name that returns null for an unknown name; if two keys share a name,
     * HashMap iteration order decides which one is returned.
     */
    @Nullable @Override
    public Area getArea(@NotNull String name) {
        for (Map.Entry<Integer, String> entry : areas.entrySet()) {
            if(entry.getValue().equals(name)){
                return new Area(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    @Override
    public String getMethod(int key){return methods.get(key);}
    /**
     * The name must be a known method: get returns null otherwise, and unboxing that null to int
     * throws NullPointerException.
     */
    @Override
    public int getMethod(String method){return methods.inverse().get(method);}

    // Returns the first negative key not yet used in the map.
    public static int getFreeCustomKey(Map<Integer,? extends Cognema_Interface> cns) {
        // Example: keys {3, -1, -2, -4} give custom keys {-1, -2, -4}; the search steps from -1 to
        // -2 and stops at -3. Positive keys never block a custom key.
        Set<Integer> keys = cns.keySet();
        Set<Integer> customKeys = Sets.newHashSet();
        for (Integer value : keys) {
            if (value < 0) customKeys.add(value);
        }

        int key = -1;
        while (customKeys.contains(key)) key--;
        return key;
    }

    /**
     * Joins area names with ", " in the order of the iterable; an empty iterable gives an empty
     * string, and an unknown key appends "null".
     */
    public String composeAreas(Iterable<Integer> keys){
        StringBuilder res =new StringBuilder();
        for (int key : keys) {
            if(res.length()>0)
                 res.append(", ");
            res.append(areas.get(key));
        }
        return res.toString();
    }

    /**
     * Returns null when no row has this key.
     */
    @Override
    public Cognema_Tokenized getCognema(int key){
        Cognema_Tokenized cogn=null;
        cdb.querySQL("SELECT *  FROM figures WHERE figures.key ="+String.valueOf(key));
        if(cdb.next())
             cogn=getCdbNext();
        return cogn;
    }

    @Override
    public List<Cognema_Tokenized> getPrirotraBySign(String sign) {
        List<Cognema_Tokenized> cns=Lists.newArrayList();
        cdb.querySQL("SELECT *  FROM figures WHERE sign = '"+ DatabaseFunc.code(sign) +"'");
        while (cdb.next())
            cns.add(getCdbNext());
        return cns;
    }

    @Override
    public List<Cognema_Tokenized> getPrirotraBySense(String sense) {
        List<Cognema_Tokenized> cns=Lists.newArrayList();
        String sql="SELECT *  FROM figures WHERE sense = '" + DatabaseFunc.code(sense) +"'";
        cdb.querySQL(sql);
        while (cdb.next())
                cns.add(getCdbNext());
        return cns;
    }

    /**
     * Reads the cursor's current row, so the caller must already have had next() return true;
     * Cognema_Tokenized takes the RAW sign and sense lists before the two LEM lists, which differs
     * from the column order.
     */
    private Cognema_Tokenized getCdbNext() {
        Cognema_Interface simple = new Cognema(cdb.getKey(), cdb.getString("sign"), cdb.getString("sense"),
                cdb.getInt("key_meth"), cdb.getBool("receipt"),
                cdb.getIntArr("areas"), this);
        List<PUnit> sign_units=DatabaseFunc.decode(cdb.getString("sign_units"));
        List<PUnit> sign_lunits=DatabaseFunc.decode(cdb.getString("sign_lunits"));
        List<PUnit> sense_units=DatabaseFunc.decode(cdb.getString("sense_units"));
        List<PUnit> sense_lunits=DatabaseFunc.decode(cdb.getString("sense_lunits"));
        return new Cognema_Tokenized(simple,
                                     sign_units,
                                     sense_units,
                                     sign_lunits,
                                     sense_lunits
        );
    }

   /**
    * Only cognemas that already have a row are rewritten; the check runs per item, so items before
    * a missing key are already saved when IllegalArgumentException is thrown.
    */
   public void update(Map<Integer, Cognema_Tokenized> cognTok) throws SQLException {
        for(Cognema_Tokenized cogn:cognTok.values())
            if(cognemaExists(cogn.getKey()))
                save(cogn);
            else
                throw new IllegalArgumentException("Tokenized cognema [" + cogn + " isn't presented in common list.");
    }

    @Override
    public Map<Integer,Cognema_Tokenized> getTokenized(GrammarQueries.LemType lemType) {
        Map<Integer,Cognema_Tokenized> cns = Maps.newHashMap();
        Collection<Cognema_Tokenized> all=readPrirotra().values();
        for (Cognema_Tokenized cogn : all) {
            // Keeps only cognemas whose tokenization of the given kind is marked processed; the
            // no-argument version applies the same test with LEM.
            if (cogn.isProcessed(lemType)) {
                cns.put(cogn.getKey(), cogn);
            }
        }
        return cns;
    }

    @Override
    public Map<Integer,Cognema_Tokenized> getTokenized() {
        Map<Integer,Cognema_Tokenized> cns = Maps.newHashMap();
        Collection<Cognema_Tokenized> all = readPrirotra().values();
        for (Cognema_Tokenized cogn : all) {
            if (cogn.isProcessed(GrammarQueries.LemType.LEM)) {
                cns.put(cogn.getKey(), cogn);
            }
        }
        return cns;
    }

    @Override
    public Map<Integer,Cognema_Tokenized> readPrirotra() {
        // Loads every row once; later calls return the same map instance, so callers that modify
        // it change the cache.
        if (cognTokenized==null){
            Map<Integer,Cognema_Tokenized> prirotra = Maps.newHashMap();
            String query="SELECT * FROM figures";
            cdb.querySQL(query);
            while (cdb.next()){
                Cognema_Tokenized cogn=getCdbNext();
                prirotra.put(cogn.getKey(),cogn);
            }
            cognTokenized=prirotra;
        }
        return cognTokenized;
    }

    public Cognema_Tokenized getEmptyCognema(Map<Integer,Cognema_Tokenized> cns){
        // The first key in the bimap's iteration order becomes the default method, or -1 when no
        // methods are loaded; getFreeCustomKey supplies a negative key that is not yet used in
        // cns.
        Object[] arr= methods.keySet().toArray();
        Integer method=-1;
        if (arr.length>0)
            method=(Integer)arr[0];

        Cognema simple = new Cognema(getFreeCustomKey(cns),
                "", "", method, true, new ArrayList<>(), "");
        return new Cognema_Tokenized(simple);
    }

    @Override
    public List<Cognema_Tokenized> getAnyTokenized(int count, GrammarQueries.LemType lemType) {
        List<Cognema_Tokenized> cns = Lists.newArrayList();
        // The size test follows each add, so a count of zero or less still returns one cognema
        // when any exist; which ones are picked follows HashMap iteration order.
        for(Cognema_Tokenized cogn:getTokenized(lemType).values()){
            cns.add(cogn);
            if (cns.size()>=count) break;
        }
        return cns;
    }

}
