/*
 * Trains a Weka linear regression that maps a sample's features to its positive flag, keeps a copy
 * of the training set, and scores other samples into a RankedSamples. Models are built only
 * through create, which returns null when every coefficient except the last is zero. save writes
 * the training samples one per line. restore reads them back and retrains through create, so a
 * restored model can also be null.
 */
package decision;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.FileFuncs;

import weka.classifiers.functions.LinearRegression;

public class RegressModel {
  private static final Logger LOG = LoggerFactory.getLogger(RegressModel.class);
  
  private LinearRegression model;
  private final Set<Sample> originTrainSet;
	
  public static RegressModel create(@NotNull Set<Sample> trainSet) throws Exception {
    RegressModel m = new RegressModel(trainSet);
    double[] coeffs = m.getCoeffs();
    boolean notZeroExists = false;
    for (int i = 0; i < coeffs.length - 1; ++i) {
      if (coeffs[i] != 0) {
        notZeroExists = true;
        break;
      }
    }
    
    if (!notZeroExists) {
      LOG.error("Zero coeffs in model");
      return null;
    }
    
    return m;
  }
  
	/**
	 * Builds the classifier at once. Sample.asWekaInstances throws on an empty set, so the stored
	 * training set is never empty.
	 */
	private RegressModel(@NotNull Set<Sample> samples) throws Exception {
	  originTrainSet = new HashSet<Sample>(samples);
	  model = new LinearRegression();
    model.buildClassifier(Sample.asWekaInstances(samples));
    
    String coeffs = "";
    for (double c : model.coefficients()) {
      if (coeffs.isEmpty()) {
        coeffs = String.valueOf(c);
      } else {
        coeffs = coeffs + ", " + c;
      }
    }
    
    LoggerFactory.getLogger(RegressModel.class).info("LinearRegression coeffs: " + coeffs + ".");
	}
	
	/**
	 * The layout of the samples that the model takes: with docsIDF or without it.
	 */
	public boolean withIR() {
	  // Relies on the training set being non-empty and on all its samples sharing one layout, both
	  // of which asWekaInstances enforces during construction.
	  return originTrainSet.iterator().next().withIR();
	}

	public double[] getCoeffs() {
	  return model.coefficients();
	}
	
	// TODO: O(n * c) where c - complexity of eval
  public RankedSamples eval(Set<Sample> samples) throws Exception {
    Map<Sample, Double> res = new HashMap<Sample, Double>();
    for (Sample s : samples) {
      // Each score is the regression's numeric prediction, not a class label, so RankedSamples
      // sees a continuous score to place cutoffs on.
      res.put(s, model.classifyInstance(s.asInstance()));
    }
    return new RankedSamples(res);
  }
  
  public void save(@NotNull File path) throws IOException {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (Sample val : originTrainSet) {
      if (!first) {
        sb.append("\n");
      } else {
        first = false;
      }
      val.appendSerialized(sb);
    }
    FileFuncs.writeToFile(path, sb.toString(), FileFuncs.EncType.UTF8, false);
  }
  
  @Nullable
  public static RegressModel restore(@NotNull File path) throws FileNotFoundException, IOException, Exception {
    Set<Sample> set = new HashSet<Sample>();
    try (BufferedReader br = new BufferedReader(new FileReader(path))) {
      String line;
      while ((line = br.readLine()) != null) {
        set.add(Sample.readSerialized(line));
      }
    }
    return create(set);
  }
}
