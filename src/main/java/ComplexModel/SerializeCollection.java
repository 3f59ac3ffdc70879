/*
 * Writes a text report of each symbol's weighted areas to a file in the temp folder, and names the
 * file by lemmatization type. For each symbol, the name taken from the all-symbols map goes on its
 * own line. Its areas follow, sorted by descending weight, one per line, each indented by two tabs
 * as "area [weight]:area name".
 */
package ComplexModel;

import prirotra.PrirotraFactory;

import com.google.common.collect.Lists;

import environment.FoldersProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;

import utils.FileFuncs;

public class SerializeCollection {
     /**
      * Example: RAW gives <temp>/sym_areas_raw, and every other type gives <temp>/sym_areas_lem;
      * the caller appends ".txt".
      */
     private static String composeSymAreasFilename(GrammarQueries.LemType lemType, File tempFolder) throws IOException {
        String type= lemType == GrammarQueries.LemType.RAW ? "raw" : "lem";
        return tempFolder.getCanonicalPath() + File.separator + "sym_areas_" + type;
    }

    public static void saveSymAreas(Map<Integer, Map<Integer, WeightedArea>> symAreas, GrammarQueries.LemType lemType,
                                     GMapsFixedType maps, PrirotraFactory cognFactory, FoldersProvider folders) throws IOException, Exception {
        StringBuilder sBuilder = new StringBuilder();
        Map<Integer, String> areasMap = cognFactory.getAreas();
        for (Integer sym : symAreas.keySet()) {
            sBuilder.append(maps.getSymMap(GrammarQueries.SymbolType.ALL).get(sym)).append("\n");
            List<WeightedArea> areas = Lists.newLinkedList(symAreas.get(sym).values());
            // Orders by descending probability, the reverse of WeightedArea.compareTo, so the
            // heaviest area comes first. Equal weights compare as 0 and keep their map order,
            // since Collections.sort is stable.
            Collections.sort(areas, new Comparator<WeightedArea>() {
                @Override
                public int compare(WeightedArea o1, WeightedArea o2) {
                    if(o1.getProb() == o2.getProb()) {
                        return 0;
                    }
                    if(o1.getProb() > o2.getProb()) {
                        return -1;
                    }
                    return 1;
                }
            });
            for (WeightedArea area : areas) {
                sBuilder.append("\t\t").append(area).append(":").append(areasMap.get(area.getArea())).append("\n");
            }
        }
        // The whole report is built in memory and written at once in CP1251 encoding.
        FileFuncs.createFile(new File(composeSymAreasFilename(lemType, folders.getTempFolder()) + ".txt"), sBuilder.toString(), FileFuncs.EncType.CP1251);
    }
}
