/*
 * Holds the grammar maps, cognitive rules, prirotra views and cache shared by a modeling session.
 * create loads all of these from one content database with lemma-level grammar queries. It builds
 * the cognitive rules with equal edit costs and a maximum cost of 2.0, then fills the maps before
 * returning.
 */
package modeling;

import NLP.SuffixAmt;

import prirotra.PrirotraFactory;
import prirotra.PrirotraViews;

import dbPackage.ContentDBFunc;

import ir.Cache;
import ir.CacheDB;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;

/**
 * Унифицированное хранилище общих структур лингвистики
 *
 */
public class CommonStructures {
    /**
     * All four fields are set once in the constructor and have no setters.
     */
    private final GMapsFixedType maps;
    private final CognitiveRules cognRules;
    private final PrirotraViews cognViews;
    private final Cache cache;

    public Cache getCache() {
        return cache;
    }

    public CommonStructures(GMapsFixedType maps, CognitiveRules cognRules,
                            PrirotraViews cognViews, Cache cache) {
        this.maps = maps;
        this.cognRules = cognRules;
        this.cognViews = cognViews;
        this.cache = cache;
    }

    public static CommonStructures create(@NotNull ContentDBFunc cdb, @NotNull CacheDB cache) throws SQLException {
        GMapsFixedType maps = new GMapsFixedType(new GrammarQueries(cdb, GrammarQueries.LemType.LEM));
        PrirotraViews cViewer = new PrirotraFactory(cdb);
        CognitiveRules cognRules = new CognitiveRules(
                maps.getSymBeans().values(),
                cViewer.getTokenized(GrammarQueries.LemType.LEM).values(), maps.getgQueries(),
                SuffixAmt.equalCosts(), 2.0);
        // The tasks of a session read the maps from several threads over one connection, so what
        // they read is loaded here, before they start.
        maps.getSymMap(GrammarQueries.SymbolType.NON_TERM);
        maps.getRules();
        maps.getgQueries().getSW();
        return new CommonStructures(maps, cognRules, cViewer, cache);
    }

    public GMapsFixedType getMaps() {
        return maps;
    }

    public CognitiveRules getCognRules() {
        return cognRules;
    }

    public PrirotraViews getCognViews() {
        return cognViews;
    }
}
