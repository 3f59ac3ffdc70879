/*
 * Command-line driver that runs an indexing experiment on the prirotra of one named area and saves
 * the results in session folders under the experiment's work folder. With no arguments it trains a
 * model on half of at most 50 prirotra, preprocesses the other half as search queries, then builds
 * and saves the index along with a text description; with LOAD_MODEL_AND_INDEX it restores the
 * model saved by an earlier run and indexes up to 20 prirotra. The Step enum and the two step
 * arrays only name these flows in log lines, while the methods fix the order. The connection pool
 * is closed however the run ends.
 */
package syletia;

import prirotra.Area;
import prirotra.Cognema_Tokenized;
import prirotra.ParamPrirotraFilter;

import dbPackage.BoneConnectionPool;

import decision.RegressModel;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import report.ReportWithStats;
import report.SessionContainer;

public class IndexExperimentRunner {
	private final static Logger LOG = LoggerFactory.getLogger(IndexExperimentRunner.class);

	/**
	 * Both flows write the index under this name in the search session folder.
	 */
	private static String indexFilename = "index500life.obj";

	private enum Step {
		READ_PRIROTRA_FOR_MODEL_AND_INDEX,
		PREPROCESS_QUERIES,
		GEN_MODEL_BY_PREPROCESSING_OF_QUERIES,
		SET_DEFAULT_MODEL,
		SET_DEFAULT_PREPROCESSED_QUERIES,
		SET_DEFAULT_INDEX,
		CALCULATE_INDEX,
		LOAD_MODEL,
		LOAD_INDEX,
		RUN_SNIPPETS
	}


	/**
	 * Listed in the order generateModelAndIndex carries them out: the model has to exist before
	 * the search reports are indexed with it.
	 */
	private final static Step[] GENERATE_MODEL_AND_INDEX = new Step[]{
			Step.READ_PRIROTRA_FOR_MODEL_AND_INDEX,
			Step.GEN_MODEL_BY_PREPROCESSING_OF_QUERIES,
			Step.PREPROCESS_QUERIES,
			Step.CALCULATE_INDEX
	};

	private final static Step[] LOAD_MODEL_AND_INDEX = new Step[]{
			Step.SET_DEFAULT_MODEL,
			Step.LOAD_MODEL,
			Step.SET_DEFAULT_INDEX,
			Step.LOAD_INDEX
	};


	private static void generateModelAndIndex(@NotNull SessionContainer modelContainer,
	                                          @NotNull SessionContainer searchContainer,
	                                          @NotNull IndexExperiment exp) throws SQLException, IOException, Exception {
		Step[] steps = GENERATE_MODEL_AND_INDEX;

		LOG.info("Execute steps: {}", Arrays.toString(steps));
		// The area is looked up by name; a missing area stops the run before any data is split.
		Area area = exp.structs.getCognViews().getArea("быт");
		if (area == null) {
			throw new RuntimeException("Can't find area 'быт'");
		}

		// This takes at most 50 prirotra from the area and splits them in half. For example, 50
		// prirotra give 25 for training and 25 for search.
		exp.setTrainAndSearchData(new ParamPrirotraFilter.Builder().setArea(area).setMaxCount(50).build(),
				0.5f);
		// Training comes first because makeIndexForPreprocessed below reads the exp.model set
		// here.
		exp.trainModel(exp.getTrainPrirotra(), modelContainer);
		List<ReportWithStats> preprocessedSearchQueries = exp.modelSearchQueriesTo(searchContainer);

		// 20 is both the annotation size and the cap on suitable units per query.
		Index index = Index.makeIndexForPreprocessed(preprocessedSearchQueries, exp.model, exp.structs, 20, 20);
		File indexFile = new File(searchContainer.getSessionFolder(), indexFilename);
		index.save(indexFile);
		// The description lists every indexed text, one per line, beside the index file.
		FileUtils.writeStringToFile(new File(searchContainer.getSessionFolder(), "indexDescription.txt"), index.getInversedDescription());
		exp.indexFile = indexFile;
		// The experiment's database connection is released once the files are written.
		exp.close();
	}

	private static void generateIndexForExistedModel(@NotNull RegressModel model,
	                                                 @NotNull SessionContainer searchContainer,
	                                                 @NotNull IndexExperiment exp) throws SQLException, IOException, Exception {
		Area area = exp.structs.getCognViews().getArea("быт");
		if (area == null) {
			throw new RuntimeException("Can't find area 'быт'");
		}

		// Here there is no train split: up to 20 prirotra from the area all go into the index.
		ParamPrirotraFilter cognFilter = new ParamPrirotraFilter.Builder().setArea(area).setMaxCount(20).build();
		List<Cognema_Tokenized> cognForIndex = cognFilter.filter(exp.structs.getCognViews().getTokenized().values());
		exp.setSearchPrirotra(cognForIndex);
		List<ReportWithStats> preprocessedSearchQueries = exp.modelSearchQueriesTo(searchContainer);

		// The model passed in, not exp.model, is used to build the index here.
		Index index = Index.makeIndexForPreprocessed(preprocessedSearchQueries, model, exp.structs, 20, 20);
		File indexFile = new File(searchContainer.getSessionFolder(), indexFilename);
		index.save(indexFile);

		exp.indexFile = indexFile;
		exp.close();
	}

	private static void generateModelAndIndex() throws SQLException, IOException, Exception {
		IndexExperiment exp = new IndexExperiment();
		// Model and search sessions live in fixed folders under the work folder, so every run uses
		// the same paths.
		SessionContainer modelContainer = SessionContainer.recreateNamed(new File(exp.workFolder, "session_exp_model"), true);
		SessionContainer searchContainer = SessionContainer.recreateNamed(new File(exp.workFolder, "session_exp_search"), true);
		generateModelAndIndex(modelContainer, searchContainer, exp);
	}

	private static void generateIndexForExistedModel() throws SQLException, IOException, Exception {
		IndexExperiment exp = new IndexExperiment();
		File modelSession = new File(exp.workFolder, "session_exp_model");
		// Reads the file that trainModel writes, so a full run must have happened before this
		// flow.
		RegressModel model = RegressModel.restore(new File(modelSession, "life50model.csv"));

		SessionContainer searchContainer = SessionContainer.recreateNamed(new File(exp.workFolder, "session_exp_search"), true);
		generateIndexForExistedModel(model, searchContainer, exp);		

	}

	/**
	 * With the argument LOAD_MODEL_AND_INDEX makes the index for the saved model, otherwise runs
	 * the full model-and-index generation flow.
	 */
	public static void main(String[] args) throws SQLException, IOException, Exception {
		try {
			// Any other first argument, or none at all, runs the full flow.
			if (args.length > 0 && args[0].equals("LOAD_MODEL_AND_INDEX")) {
				LOG.info("Execute steps: {}", Arrays.toString(LOAD_MODEL_AND_INDEX));
				generateIndexForExistedModel();
			} else {
				generateModelAndIndex();
			}
		} finally {
			// The pool is closed even when a flow throws.
			BoneConnectionPool.close();
		}
	}


}
