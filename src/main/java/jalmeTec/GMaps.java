/*
 * Keeps two lazily loaded grammar caches over one ContentDBFunc, one for LemType RAW and one for
 * LemType LEM. Instances come only from getInstance, which first logs a warning naming any of five
 * grammar tables that are empty and then builds both caches. map and getGdb pick a cache by
 * LemType, and getSyms finds symbols by name through that cache's inverse map. clearMaps empties
 * both caches and clears the init flag, which only the constructor sets.
 */
package jalmeTec;

import NLP.StopWords;

import com.google.common.collect.ImmutableSet;

import dbPackage.ContentDBFunc;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries.LemType;
import jalmeTec.GrammarQueries.SymbolType;

import utils.CollectionUtils;

public class GMaps {
    /**
     * Message thrown by map for any LemType other than RAW and LEM.
     */
    private static final String NOT_SUPPORTED = "Неверный тип грамматики[" + GrammarQueries.class.toString() + "]";
    private GMapsFixedType rawMaps;
    private GMapsFixedType lemMaps;
    private boolean init;
    private static final Logger logger = LoggerFactory.getLogger(GMaps.class);

    public void clearMaps() {
        rawMaps.clearMaps();
        lemMaps.clearMaps();
        init = false;
    }

    public StopWords getSW() {
        // Stop words are always taken from the RAW query object.
        return getGdb(LemType.RAW).getSW();
    }

    public boolean isInit() {
        return init;
    }

    private static void checkEmptyTables(ContentDBFunc cdb) {
        Set<String> emptyTables = cdb.emptyTables(ImmutableSet.of("pcsg_sym", "pcsg_rules", "pcsg_lsym",
                "pcsg_lrules", "pcsg_synset"));
        // Empty tables only produce a warning, so construction still goes ahead.
        if (!emptyTables.isEmpty()) {
            logger.warn("Tables are empty:{}", CollectionUtils.collectToString(emptyTables));
        }
    }

    public static GMaps getInstance(ContentDBFunc cdb) {
        checkEmptyTables(cdb);
        return new GMaps(cdb);
    }

    public Set<Symbol_Interface> getSyms(LemType lemType, SymbolType symType, String name) {
        // The multimap returns an empty set, not null, when no symbol has this name.
        return map(lemType).getSymMapInverse(symType).get(name);
    }

    public GrammarQueries getGdb(LemType type) {
        if (type == LemType.RAW) {
            return rawMaps.getgQueries();
        } else if (type == LemType.LEM) {
            return lemMaps.getgQueries();
        }
        // Unlike map, an unsupported type here yields null rather than an exception.
        return null;
    }

    private GMaps(ContentDBFunc cdb) {
        rawMaps = new GMapsFixedType(new GrammarQueries(cdb, LemType.RAW));
        lemMaps = new GMapsFixedType(new GrammarQueries(cdb, LemType.LEM));
        init = true;
    }

    public GMapsFixedType map(LemType lemType) {
        if (lemType == LemType.RAW) {
            return rawMaps;
        } else if (lemType == LemType.LEM) {
            return lemMaps;
        } else {
            throw new IllegalStateException(NOT_SUPPORTED);
        }
    }

}
