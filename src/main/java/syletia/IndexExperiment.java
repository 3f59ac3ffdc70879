/*
 * Holds the state of one indexing experiment: a test database connection, the structures built
 * from it, the train and search prirotra, the regression model and the index.
 * setTrainAndSearchData, or the two setters, must run first; trainModel then fits and saves the
 * model from the train part, and modelSearchQueriesTo preprocesses the search part and stores the
 * reports in a session container. An index built from those reports can be loaded back through
 * loadIndex. close releases the database connection once the work is done.
 */
package syletia;

import ComplexModel.AnyAreaFilter;
import ComplexModel.AreaFilter;

import prirotra.Cognema_Tokenized;
import prirotra.PrirotraFilter;

import dbPackage.ContentDBFunc;

import decision.RegressModel;
import decision.Sample;

import environment.FoldersProvider;

import ir.CacheDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import modeling.CommonStructures;
import modeling.SessionOptions;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import report.RUnit;
import report.ReportWithStats;
import report.SessionContainer;
import report.XMLReportManager;

public class IndexExperiment {
	private final static Logger LOG = LoggerFactory.getLogger(IndexExperiment.class);
	/**
	 * Stays null when opening the test database fails in the constructor.
	 */
	private ContentDBFunc cdb;

	public CommonStructures structs;

	public final File workFolder;
	private File modelFile;
	public RegressModel model;
	public File indexFile;

	private SessionContainer modelContainer;
	private SessionContainer preprocessedQueriesContainer;

	private Index index;

	private List<Cognema_Tokenized> trainPrirotra;
	private List<Cognema_Tokenized> searchPrirotra;

	/**
	 * Passed to every preprocessing run as its data description.
	 */
	String dataDescription = "no details";

	public List<Cognema_Tokenized> getSearchPrirotra() {
		return searchPrirotra;
	}

	public List<Cognema_Tokenized> getTrainPrirotra() {
		return trainPrirotra;
	}

	public IndexExperiment() throws SQLException {

		// A failure here is only logged and construction goes on, which is why close checks the
		// connection for null.
		try {
			cdb = ContentDBFunc.createForTest();
		} catch (SQLException ex) {
			LOG.error(ex.toString());
		}
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("resources/SpringModules.xml");
		// The work folder comes from the testFolderSettings bean of the Spring configuration on
		// the classpath.
		FoldersProvider fProfider = (FoldersProvider) context.getBean("testFolderSettings");
		workFolder = fProfider.getWorkFolder();

		structs = CommonStructures.create(cdb, CacheDB.forBing(cdb));
	}

	public void close() {
		if (cdb != null) {
			cdb.closeConnection();
		}

	}

	public void setTrainPrirotra(List<Cognema_Tokenized> prirotra) {
		// Copying detaches the field from the caller's list, which matters because
		// setTrainAndSearchData passes subList views of one list.
		trainPrirotra = new ArrayList<>();
		trainPrirotra.addAll(prirotra);
	}

	public void setSearchPrirotra(List<Cognema_Tokenized> prirotra) {
		searchPrirotra = new ArrayList<>();
		searchPrirotra.addAll(prirotra);
	}

	public void loadIndex(@NotNull File file) throws IOException, ClassNotFoundException {
		// indexFile changes only after the read succeeds.
		index = Index.read(file);
		indexFile = file;
	}

	@NotNull
	private List<ReportWithStats> readSearchData(SessionContainer container) throws IOException {
		// Reads back the group report kept in the container, the kind modelSearchQueriesTo saves.
		XMLReportManager rep = new XMLReportManager(container);

		return rep.readGroupReport();
	}

	@NotNull
	public List<ReportWithStats> modelSearchQueriesTo(@NotNull SessionContainer container) throws IOException, InterruptedException {
		AreaFilter aFilter = new AnyAreaFilter();
		// searchPrirotra must be set first; AnyAreaFilter lets queries from every area through.
		List<ModelingQuery> searchQueries = ModelingQuery.create(searchPrirotra, aFilter, structs.getCognViews());
		//TODO: make the same models
		List<ReportWithStats> reports = ModelEvalCycle.preprocessQueriesByModeler(searchQueries,
				SessionOptions.forUnknown_nearest(aFilter, true), structs, container, false, dataDescription);
		XMLReportManager repManager = new XMLReportManager(container);
		// Saving into the container lets readSearchData load these reports later without
		// preprocessing again.
		repManager.saveGroupReport(reports);
		return reports;
	}


	void readModelFromFile(@NotNull File f) throws FileNotFoundException, IOException, Exception {
		// modelFile is set only after restore returns, so a failed restore keeps the previous
		// value.
		model = RegressModel.restore(f);
		//here must be the assertion for model
		modelFile = f;
	}

	public void trainModel(@NotNull List<Cognema_Tokenized> trainPrirotra, @NotNull SessionContainer modelContainer) throws IOException, Exception {

		AreaFilter aFilter = new AnyAreaFilter();

		List<ModelingQuery> trainQueries = ModelingQuery.create(trainPrirotra, aFilter, structs.getCognViews());

		List<ReportWithStats> trainReports = ModelEvalCycle.preprocessQueriesByModeler(trainQueries,
				SessionOptions.forUnknown_nearest(aFilter, true),
				structs, modelContainer, false, dataDescription);
		LOG.info("Train reports:");
		for (ReportWithStats r : trainReports) {
			LOG.info("Query: {}", r.getCognInfo().getSense());
			for (RUnit unit : r.getUnits()) {
				// Only units flagged as suitable are logged, one line each under their query.
				if (unit.getSuit()) {
					LOG.info("Positive unit: {}", unit.toString());
				}
			}
		}
		// Stats are set over the whole train batch before samples are drawn from it.
		ReportWithStats.setStatsProvidedByAll(trainReports);
		Set<Sample> trainSet = Sample.createEvalOrTrainSet(trainReports);

		if (trainSet == null) {
			throw new RuntimeException("Null trainSet");
		}
		model = RegressModel.create(trainSet);
		// create returns null when all the coefficients are zero: there is no model to save.
		if (model == null) {
			throw new RuntimeException("Zero coeffs in the model trained on " + trainSet.size() + " samples");
		}
		this.modelContainer = modelContainer;

		// Saved under this fixed name in the model session folder, the path IndexExperimentRunner
		// restores the model from.
		modelFile = new File(modelContainer.getSessionFolder(), "life50model.csv");
		model.save(modelFile);

		LOG.info("Model saved at {}", modelFile);
	}


	public Index getIndex() {
		return index;
	}


	public CommonStructures getStructs() {
		return structs;
	}

	public void setTrainAndSearchData(PrirotraFilter cognFilter, float trainFactor) {
		// Filtering runs over all tokenized prirotra held by the structures; the filter decides
		// which ones, and how many, stay.
		List<Cognema_Tokenized> data = cognFilter.filter(structs.getCognViews().getTokenized().values());

		// At least 20 prirotra are required after filtering.
		if (data.size() < 20) {
			throw new RuntimeException("Count of prirotra less 20: " + data.size());
		}

		// The cast truncates. With 21 prirotra and a factor of 0.5, middle is 10: items 0-9 go to
		// training and items 10-20 go to search.
		int middle = (int) (data.size() * trainFactor);
		// A factor of 1 leaves the search part empty, and a factor of 0 leaves the train part
		// empty.
		this.setTrainPrirotra(data.subList(0, middle));
		this.setSearchPrirotra(data.subList(middle, data.size()));
	}
}
