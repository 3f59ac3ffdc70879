/*
 * Holds a fixed copy of a cognema's key, sign, sense and areas, together with unit strings and a
 * method name supplied by the caller. It also gathers these records out of reports into a map
 * keyed by cognema key.
 */
package report;

import prirotra.Cognema_Interface;

import java.util.HashMap;
import java.util.Map;

public class CognemaInfo {

    private Integer key;
    private String sign;
    private String sense;
    private String signUnits;
    private String senseUnits;
    private String method;
    private String areas;



    private CognemaInfo() {
    }

    public CognemaInfo(Cognema_Interface cogn, String sign_units, String sense_units, String method) {
        this.key = cogn.getKey();
        this.sign = cogn.getSign();
        this.sense = cogn.getSense();
        this.signUnits = sign_units;
        this.senseUnits = sense_units;
        this.method = method;
        this.areas = cogn.getAreas();
    }

    public String getSense() {
        return sense;
    }

    public String getSenseUnits() {
        return senseUnits;
    }

    public String getSignUnits() {
        return signUnits;
    }

    public Integer getKey() {
        return key;
    }

    public String getSign() {
        return sign;
    }

    public String getAreas() {
        return areas;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The first report seen for each key supplies the record and later reports with the same key
     * are skipped, so if reports A and B both carry key 7, the map holds A's record for 7.
     */
    public static Map<Integer, CognemaInfo> readFromReports(Iterable<? extends ReportCore> reports) {
        Map<Integer, CognemaInfo> prirotra = new HashMap<>();
        for (ReportCore rep : reports) {
            Integer key = rep.getCognInfo().getKey();
            if (!prirotra.containsKey(key)) {
                prirotra.put(key, rep.getCognInfo());
            }
        }
        return prirotra;
    }
}
