/*
 * Reads and writes the XML files of one session folder: a query report for each cognema, named
 * from its key, sign and sense, and the combined group.xml of reports with statistics. Each
 * written file starts with a stylesheet instruction that points at an XSLT in the same folder, and
 * the files are written in UTF-8 through FileFuncs. composeGroupReport joins reports with a cache
 * slice, and saveGroupReport and readGroupReport store and load the result.
 */
package report;

import com.google.common.collect.Lists;

import ir.Cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.FileFuncs;
import utils.MyFuncs;
import utils.StringUtils;

public class XMLReportManager {
	private final SessionContainer container;
	private static final Logger logger = LoggerFactory.getLogger(XMLReportManager.class);
	
	private static final String xmlGroupPrefix = "<?xml-stylesheet type='text/xsl' href='group.xslt'?>\n",
								xmlQueryPrefix = "<?xml-stylesheet type='text/xsl' href='query.xslt'?>\n",
								xmlStatsPrefix = "<?xml-stylesheet type='text/xsl' href='stats.xslt'?>\n",
								evalResultsPrefix = "<?xml-stylesheet type='text/xsl' href='eval.xslt'?>\n";
	private static final FileFuncs.EncType encoding = FileFuncs.EncType.UTF8;
	
	/**
	 * Matches names like query_12_[abc]_[def].xml: digits, then two bracketed parts that contain
	 * no brackets.
	 */
	public static final String queryPattern = "query_[1-9]?[0-9]*_\\[[^\\[\\]]+\\]_\\[[^\\[\\]]+\\].xml";
	public static final String statsPattern = "stats_[1-9]?[0-9]*_\\[[^\\[\\]]+\\]_\\[[^\\[\\]]+\\].xml";
	public static final String groupFilename = "group.xml";
	
	public XMLReportManager(SessionContainer container) {
		this.container = container;
	}
	
	
	/**
	 * Sign is encoded and cut to 20 characters and sense to 50; for example, key 7 gives
	 * stats_7_[sign]_[sense].xml.
	 */
	public static String statsFilename(Integer key, String sign, String sense) {
		return "stats_" + key + "_[" + StringUtils.limit(FileFuncs.codeFilename(sign),20,true) + "]_[" + StringUtils.limit(FileFuncs.codeFilename(sense),50,true) + "].xml";
	}
	public static String queryFilename(Integer key, String sign, String sense) {
		return "query_" + key + "_[" + StringUtils.limit(FileFuncs.codeFilename(sign),20,true) + "]_[" + StringUtils.limit(FileFuncs.codeFilename(sense),50,true) + "].xml";
	}
	public static String statsFilename(String queryFilename) {
		// substring(6) drops the six characters of "query_", so query_3_[a]_[b].xml becomes
		// stats_3_[a]_[b].xml.
		return "stats_" + queryFilename.substring(6);
	}
	public List<File> readReportFiles() {
		List<File> queries = Lists.newArrayList();	
		File[] raw = FileFuncs.getFiles(container.getSessionFolder(), "xml");
		for(File f : raw) {
			// Only regular files that match queryPattern are kept, so stats files and group.xml
			// are excluded.
			if(f.isFile() && MyFuncs.agreeWithPattern(f.getName(), queryPattern)) queries.add(f);
		}
		return queries;
	}
	
	
	public static List<ReportWithStats> composeGroupReport(@NotNull List<Report> reports, @NotNull Cache.Slice slice) throws FileNotFoundException, IOException {
		List<ReportWithStats> list = new ArrayList<>();
		for(Report report : reports) {
			try {				
				// An SQLException drops only that report, so the list can be shorter than its
				// input, with order kept.
				list.add(new ReportWithStats(report, slice));
			} catch(SQLException ex) {
				logger.error(ex.toString());
			}
		}
		return list;
	}
	
	/**
	 * Always overwrites group.xml in the session folder. An IOException is only logged, so callers
	 * see no failure.
	 */
	public void saveGroupReport(@NotNull List<ReportWithStats> reports) {
		File file = new File(container.getSessionFolder(), groupFilename);
		try {
			FileFuncs.serializeToXML(reports, file, xmlGroupPrefix, encoding);
			logger.info("Group report [" + file + "] saved.");
		} catch(IOException ex) {
			logger.error(ex.toString());
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<ReportWithStats> readGroupReport() throws IOException {
		// The cast is unchecked, so elements of another type show up later as a ClassCastException
		// when they are used.
		return (List<ReportWithStats>) FileFuncs.deserializeFromXML(container.groupReportFile());
	}
	
	public @NotNull File save(Report report) throws FileNotFoundException, IOException {
		// The same key, sign and sense give the same name, so a new report replaces the earlier
		// file.
		File file = new File(container.getSessionFolder(), queryFilename(report.cognInfo.getKey(),report.cognInfo.getSign(),report.cognInfo.getSense()));
		FileFuncs.serializeToXML(report, file, xmlQueryPrefix, encoding);
		return file;
	}
	
	public List<Report> readReports() throws IOException {
		List<Report> reports = new ArrayList<>();
		for(File f : container.reportFiles()) {
			// The first exception ends reading, and no partial list is returned.
			reports.add(Report.readFromFile(f));
		}
		return reports;
	}
}
