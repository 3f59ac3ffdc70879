/*
 * Converts text and symbol keys into PUnit sequences for grammar rules and cognemas. tokenizeRules
 * reads the stored rules, rebuilds each side from its symbol keys and saves them, with
 * Notification_Interface carrying progress and stop requests. The string tokenize splits text,
 * lemmatizes it when the grammar is LEM, and resolves each token to a symbol. The cognema
 * overloads run that on sign and sense with the raw and lemma grammars, and the batch versions
 * loop over collections while advancing the progress counter.
 */
package NLP;

import ComplexModel.PUnit;

import prirotra.Cognema_Interface;
import prirotra.Cognema_Tokenized;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dbPackage.ContentDBFunc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garnoRix.LemmaQueries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GMapsFixedType;
import jalmeTec.GrammarQueries;
import jalmeTec.RuleInSyms;
import jalmeTec.RuleInUnits;
import jalmeTec.Symbol_Interface;

import utils.BaseThread;
import utils.MyFuncs;
import utils.Notification_Interface;

public class Tokenizer {

  private static final Logger logger = LoggerFactory.getLogger(Tokenizer.class);

  /**
   * Stop is checked before each rule. Stopping during the loop marks CANCELED and returns before
   * saving, while a stop noticed after saveRules marks CANCELED with the rules already written.
   */
  public static void tokenizeRules(ContentDBFunc cdb, Notification_Interface ni) throws SQLException {

    ni.addMsg("Токенизация правил.");

    GMapsFixedType maps = new GMapsFixedType(new GrammarQueries(cdb, GrammarQueries.LemType.LEM));
    Map<Integer, RuleInUnits> rulesMap = Maps.newHashMap();
    List<RuleInSyms> rulesInSyms = maps.getgQueries().readRuleBeans();
    ni.incCurrent();
    ni.addMsg(" Исходные правила прочтены.");
    ni.incCurrent();
    ni.addMsg(" Символы грамматики прочитаны.");
    ni.addMsg(" Токенизация.");
    ni.setTotal(rulesInSyms.size());
    ni.setCurrent(0);
    for (RuleInSyms b : rulesInSyms) {
      if (ni.getStop()) {
        break;
      }
      RuleInUnits rule = RuleInUnits.newAssoc(b.getKey(),
              tokenize(maps, b.getLeftSyms()),
              tokenize(maps, b.getRightSyms()),
              b.getProb(),
              b.getLemType());
      // Rules are keyed by their key, so a duplicate key keeps only the last rule.
      rulesMap.put(rule.getKey(), rule);
      ni.incCurrent();
    }
    if (ni.getStop()) {
      ni.setStatus(BaseThread.TThreadStatus.CANCELED);
      return;
    }
    ni.setCurrent(-1);
    ni.addMsg(" Токенизация проведена. Необходимо сохранить изменения.");
    maps.getgQueries().saveRules(rulesMap.values());
    if (ni.getStop()) {
      ni.setStatus(BaseThread.TThreadStatus.CANCELED);
      return;
    }
    ni.incCurrent();
    ni.addMsg(" Изменения сохранены.");
  }

  public static List<Integer> getSymbolKeys(List<Symbol_Interface> source) {
    final List<Integer> keys = Lists.newArrayListWithCapacity(source.size());
    for (Symbol_Interface symbol : source) {
      keys.add(symbol.getKey());
    }
    return keys;
  }

  public static List<PUnit> tokenize(String propos, GrammarQueries.SymbolType symType, GrammarQueries gr, ContentDBFunc cdb) {
    List<String> tokens = MyFuncs.separateTokens(propos, true);
    if (gr.getType() == GrammarQueries.LemType.LEM) {
      LemmaQueries lemQ = new LemmaQueries(LemmaQueries.LemmaSource.NORM, cdb);
      try {
        // If lemmatization throws, the warning is logged and the unlemmatized tokens are used.
        tokens = lemQ.lemmatize(tokens);
      } catch (Exception ex) {
        logger.warn(ex.toString());
      }
    }
    List<PUnit> resSyms = Lists.newArrayList();
    GrammarQueries.LemType lemType = gr.getType();
    for (String token : tokens) {
      Set<Symbol_Interface> syms = gr.getSyms(token, symType);
      Integer sym = null;
      // A token gets a symbol key only when exactly one symbol matches; a token with zero or
      // several matches is still kept, with a null key and its text.
      if (syms.size() == 1) {
        sym = syms.iterator().next().getKey();
        resSyms.add(new PUnit(lemType, sym, token, gr.getSW().isStopWord(lemType, sym)));
      } else {
          resSyms.add(new PUnit(lemType, null, token, gr.getSW().isStopWord(lemType, sym)));
      }
    }
    return resSyms;
  }
  
  /**
   * Converting cognem to tokenized cognem.
   */
  public static Cognema_Tokenized tokenize(Cognema_Interface cognema, GrammarQueries grRaw,
                                           GrammarQueries grLem, ContentDBFunc cdb) {
    // Sign text is resolved against all symbols and sense text only against non-terminals, and
    // each text is tokenized once per grammar.
    List<PUnit> signUnits = tokenize(cognema.getSign(), GrammarQueries.SymbolType.ALL, grRaw, cdb);
    List<PUnit> signLUnits = tokenize(cognema.getSign(), GrammarQueries.SymbolType.ALL, grLem, cdb);

    List<PUnit> senseUnits = tokenize(cognema.getSense(), GrammarQueries.SymbolType.NON_TERM, grRaw, cdb);
    List<PUnit> senseLUnits = tokenize(cognema.getSense(), GrammarQueries.SymbolType.NON_TERM, grLem, cdb);

    return new Cognema_Tokenized(cognema, signUnits, senseUnits, signLUnits, senseLUnits);
  }
  
  
  /**
   * There is no stop check here, so every cognema is processed.
   */
  public static List<Cognema_Tokenized> tokenizeOnlyLem(Collection<? extends Cognema_Interface> prirotra,
                                                        GrammarQueries grLem, ContentDBFunc cdb,
                                                        Notification_Interface ni){
        List<Cognema_Tokenized> res=Lists.newArrayList();
        ni.setCurrent(0);
        ni.setTotal(prirotra.size());
        for (Cognema_Interface cogn : prirotra) {
          res.add(tokenizeOnlyLem(cogn, grLem, cdb));
          ni.incCurrent();
        }
        return res;
        
  }
  
  public static Cognema_Tokenized tokenizeOnlyLem(Cognema_Interface cognema,
                                                  GrammarQueries grLem, ContentDBFunc cdb) {
    List<PUnit> signLUnits = tokenize(cognema.getSign(), GrammarQueries.SymbolType.ALL, grLem, cdb);
    List<PUnit> senseLUnits = tokenize(cognema.getSense(), GrammarQueries.SymbolType.NON_TERM, grLem, cdb);

    // The raw unit lists are left empty, and only lemma units are filled.
    return new Cognema_Tokenized(cognema, new ArrayList<>(), new ArrayList<>(), signLUnits, senseLUnits);
  }

  /**
   * Групповая токенизация фигур знания.
   */
  public static Map<Integer, Cognema_Tokenized> tokenize(Collection<? extends Cognema_Interface> prirotra,
                                                         Notification_Interface ni,
                                                         GrammarQueries grRaw,
                                                         GrammarQueries grLem, ContentDBFunc cdb) {
    // Results are keyed by cognema key, so a duplicate key overwrites. DONE is set only when the
    // status is neither ERROR nor CANCELED, so an earlier error or a stop keeps its status.
    ni.addMsg("Tokenization of prirotra.");
    ni.setTotal(prirotra.size());
    ni.setCurrent(0);
    Map<Integer, Cognema_Tokenized> tokenized = Maps.newHashMap();
    for (Cognema_Interface cogn : prirotra) {
      if (ni.getStop()) {
        break;
      }
      Cognema_Tokenized cognTok = tokenize(cogn, grRaw, grLem, cdb);
      tokenized.put(cognTok.getKey(), cognTok);
      ni.incCurrent();
      ni.composeIterationStatus();
    }
    ni.setCurrent(-1);
    if (ni.getStop()) {
      ni.setStatus(BaseThread.TThreadStatus.CANCELED);
    }
    if ((ni.getStatus() != BaseThread.TThreadStatus.ERROR) && (ni.getStatus() != BaseThread.TThreadStatus.CANCELED)) {
      ni.addMsg("Токенизация фигур знания завершена.");
      ni.setStatus(BaseThread.TThreadStatus.DONE);
    }
    return tokenized;
  }

  /**
   * A null syms list returns null rather than an empty list; otherwise each key becomes a unit
   * named from its symbol bean, with the stop-word flag for the map's lemma type.
   */
  public static List<PUnit> tokenize(GMapsFixedType maps, List<Integer> syms) {
    List<PUnit> units = null;
    if (syms != null) {
      units = Lists.newArrayList();
      for (Integer sym : syms) {
        PUnit unit = new PUnit(maps.getLemType(), sym, maps.getSymBeans().get(sym).getName(),
                               maps.isStopWord(maps.getLemType(), sym));
        units.add(unit);
      }
    }
    return units;
  }
}
