package LorvaTor;

import NLP.Tokenizer;

import prirotra.Cognema_Interface;
import prirotra.Cognema_Tokenized;

import com.google.common.collect.Maps;

import dbPackage.ContentDBFunc;

import java.util.Map;

import jalmeTec.GMaps;
import jalmeTec.GrammarQueries;

import utils.CdbThread;

/**
 * Tokenizes every cognem of the given map on run(), keeping the results by their tokenized key.
 */
public class AutoProcessThr<CI extends Cognema_Interface> extends CdbThread {
  private Map<Integer, CI> cns;
  private Map<Integer, Cognema_Tokenized> cnsTokenized;
  private GMaps gMaps;

  /**
   * Returns processed cogns.
   *
   * @return Map with processed cogns.
   */
    public Map<Integer, Cognema_Tokenized> getProcessed() {
    // Returns the same map that run() fills, so read it after the thread ends.
    return cnsTokenized;
  }

  /**
   * Default constructor.
   *
   * @param gMaps  Cached grammar.
   * @param cns    Cogns to preprocess.
   * @param cdb    Database connection.
   */
  AutoProcessThr(GMaps gMaps, Map<Integer, CI> cns, ContentDBFunc cdb) {
    super(cdb);
    this.gMaps = gMaps;
    this.cns = cns;
    this.cnsTokenized = Maps.newHashMap();
  }

  /**
   * Compose {@link #statusMsg}.
   */
  @Override
  public void composeIterationStatus() {
    statusMsg = "Обработано " + current + " из " + total + " когнем";
  }

  /**
   * Preprocesses cogns. Adds a message to {@link #msg} for every cogn
   * processed automatically.
   */
  @Override
  public void run() {
    // Counters restart at zero, so a rerun reports progress from the beginning.
    current = 0;
    total = cns.size();
    composeIterationStatus();
    for (Cognema_Interface cogn : cns.values()) {
      // Checked before each cognem; entries tokenized before the stop stay in the result.
      if (stop) break;

      Cognema_Tokenized tok = Tokenizer.tokenize(cogn, gMaps.getGdb(GrammarQueries.LemType.RAW),
          gMaps.getGdb(GrammarQueries.LemType.LEM), cdb);

      if (tok.isProcessed()) {
        msg.add("Когнема [" + cogn.toString() + "] обработана автоматически");
      }
      // A later result with the same key replaces an earlier one.
      cnsTokenized.put(tok.getKey(), tok);

      current++;
      composeIterationStatus();
    }
    msg.add("Обработка когнем завершена");
  }

    /**
     * Empty: messages passed here are dropped, and run() writes to msg directly.
     */
    @Override
    public void addMsg(String msg) {

    }

    @Override
    public void setMsg(String msg) {

    }
}
