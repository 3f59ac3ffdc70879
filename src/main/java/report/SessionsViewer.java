/*
 * Lists the sessions found in a temporary folder in a table and runs four toolbar actions on the
 * selected rows: reload the list, request missing statistics and then rebuild each group report,
 * show group reports as HTML, and evaluate a regression model for each session. SessionsFiller
 * owns the table and its selection, and each action reads the selected folder paths from it and
 * opens a SessionContainer for each path. Progress and errors go to the shared StateShower, and
 * errors are also logged. The constructor leaves the frame hidden, and the window-opened event
 * centers and shows it.
 */
package report;

import dbPackage.ContentDBFunc;

import decision.RegressModel;

import ir.BINGConnector;
import ir.Cache;
import ir.CrawlThread;
import ir.SearcherEngineConnector;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jalmeTec.GrammarQueries;

import syletia.ModelEvalCycle;

import utils.MyFuncs;
import utils.StateShower;

public class SessionsViewer extends JFrame {
	private static final Logger logger = LoggerFactory.getLogger(SessionsViewer.class);
	
	/**
	 * Replaced on each successful reload; a failed load leaves the previous list in place.
	 */
	private List<SessionContainer> sessions;
	private final SessionsFiller filler;
	private final StateShower shower;
	private final Cache cache;
	private final File tempFolder;
	private javax.swing.JButton btnGroup;
	private javax.swing.JButton btnOptimize;
	private javax.swing.JButton btnStats;
	private javax.swing.JButton btnUpdate;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JTable sessionsTable;

	/**
	 * Order matters: initComponents creates sessionsTable, which the filler needs, and shower and
	 * tempFolder must be assigned before updateSessionsInfo uses them.
	 */
	public SessionsViewer(StateShower shower, Cache cache, File tempFolder) {
		initComponents();
		setVisible(false);

		this.shower = shower;
		this.cache = cache;
		this.tempFolder = tempFolder;
		filler = new SessionsFiller(sessionsTable);
		updateSessionsInfo(null);
	}
	
	/**
	 * Reloads sessions from tempFolder and redraws the table, passing sel so the filler can keep
	 * those paths selected; only IOException is caught.
	 */
	private void updateSessionsInfo(Collection<String> sel) {
		try {
			// If fromFolder throws, this assignment and the redraw are both skipped, so the table
			// keeps showing the earlier content.
			this.sessions = SessionContainer.fromFolder(tempFolder);
			shower.addMsg("Данные об отчетах загружены.");
			filler.draw(sessions, sel);
		} catch(IOException ex) {
			String s = "Ошибка загрузки данных о сессиях, Ex: " + ex.toString();
			logger.error(s);
			shower.addMsg(s);
		}
	}

	
    /**
     * Builds an empty table, which the filler fills later, and four toolbar buttons that each
     * forward to one handler below, then lays them out with GroupLayout and packs the frame.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        sessionsTable = new javax.swing.JTable();
        jToolBar1 = new javax.swing.JToolBar();
        btnUpdate = new javax.swing.JButton();
        btnStats = new javax.swing.JButton();
        btnGroup = new javax.swing.JButton();
        btnOptimize = new javax.swing.JButton();

        // Closing disposes only this frame, not the whole application.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Отчетность");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        sessionsTable.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        sessionsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(sessionsTable);

        jToolBar1.setRollover(true);

        btnUpdate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pictures/refresh_table.png"))); // NOI18N
        btnUpdate.setText("Обновить список");
        btnUpdate.setFocusable(false);
        btnUpdate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnUpdate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUpdateActionPerformed(evt);
            }
        });
        jToolBar1.add(btnUpdate);

        btnStats.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pictures/update_stats.png"))); // NOI18N
        btnStats.setText("Запрос статистики");
        btnStats.setFocusable(false);
        btnStats.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnStats.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnStats.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStatsActionPerformed(evt);
            }
        });
        jToolBar1.add(btnStats);

        btnGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pictures/group_reports.png"))); // NOI18N
        btnGroup.setText("Групповой отчет");
        btnGroup.setFocusable(false);
        btnGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGroupActionPerformed(evt);
            }
        });
        jToolBar1.add(btnGroup);

        btnOptimize.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pictures/gears_view.png"))); // NOI18N
        btnOptimize.setText("Оптимизация параметров модели");
        btnOptimize.setFocusable(false);
        btnOptimize.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnOptimize.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnOptimize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOptimizeActionPerformed(evt);
            }
        });
        jToolBar1.add(btnOptimize);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE))
            .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 608, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 329, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnUpdateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUpdateActionPerformed
        // Passes the current selection so the same rows stay selected after the reload.
        updateSessionsInfo(filler.getSelected());
    }//GEN-LAST:event_btnUpdateActionPerformed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    	// Centers before showing so the frame does not appear first at its default position.
    	MyFuncs.setLocationCenter(this);
		this.setVisible(true);
    }//GEN-LAST:event_formWindowOpened

    /**
     * Last started crawl, kept so that a second press of the statistics button can interrupt it.
     */
    private CrawlThread crawl;

    /**
     * Requests in the background the document counts the slices of the selected sessions lack
     * (a second press stops that), then rebuilds group.xml for each of them from its query reports
     * and its cache slice.
     */
    private void btnStatsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStatsActionPerformed
    	// A second press only interrupts the running crawl; the waiter thread from the first press
    	// still closes the connector, rebuilds the reports and restores the cursor.
    	if(crawl != null && crawl.isAlive()) {
    		crawl.interrupt();
    		return;
    	}
    	// The wait cursor stays until the rebuild on the event thread resets it.
    	MyFuncs.cursorWait(this);
    	// Kept as final so the rebuild can reselect the same rows afterwards.
    	final Set<String> sel = this.filler.getSelected();
    	final List<SessionContainer> chosen = new ArrayList<>();
    	for(String path : sel) {
    		try {
    			// A path that fails to open is logged and left out, so chosen can be shorter than
    			// sel.
    			chosen.add(SessionContainer.initForPath(new File(path)));
    		} catch(IOException ex) {
				logger.error(ex.toString());
			}
    	}
    	// One cached connector per crawl; the waiter closes it only after the crawl has ended,
    	// because the crawler uses it until then.
    	final SearcherEngineConnector connector = BINGConnector.createCached(cache);
    	final CrawlThread crawler = CrawlThread.createForSlice(null, chosen, connector, 1000);
    	crawl = crawler;
    	crawler.start();
    	shower.addMsg("Запрос статистики запущен.");
    	// A separate waiter thread joins the crawl so that the Swing event thread is not blocked
    	// while the crawl runs.
    	new Thread(() -> {
    		try {
    			crawler.join();
    		} catch(InterruptedException ex) {
    			logger.error(ex.toString());
    		}
    		connector.close();
    		// The rebuild runs on the Swing event thread because it ends by redrawing the table
    		// and resetting the cursor.
    		SwingUtilities.invokeLater(() -> {
		    	for(SessionContainer session : chosen) {
		    		try {
		    			XMLReportManager reportMan = new XMLReportManager(session);
		    			// Reads the query reports and the slice only after the crawl has finished,
		    			// so new counts are included; a failure for one session is reported and
		    			// the loop moves on to the next.
		    			reportMan.saveGroupReport(XMLReportManager.composeGroupReport(reportMan.readReports(), session.readSlice()));
		    		} catch(IOException ex) {
						logger.error(ex.toString());
						shower.addMsg("Ошибка построения группового отчета: " + ex);
					}
		    	}
		    	updateSessionsInfo(sel);
		    	MyFuncs.cursorDefault(this);
    		});
    	}).start();
    }//GEN-LAST:event_btnStatsActionPerformed

    /**
     * Shows the group report of each selected session: its group.xml through its group.xslt.
     */
    private void btnGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnGroupActionPerformed
    	// Each selected session opens its own window; a failure for one path is reported and the
    	// loop continues.
    	for(String path : this.filler.getSelected()) {
    		try {
    			SessionContainer session = SessionContainer.initForPath(new File(path));
    			StringWriter html = new StringWriter();
    			// The stylesheet is group.xslt in the session folder, the same name that the
    			// stylesheet instruction at the top of group.xml refers to.
    			TransformerFactory.newInstance().newTransformer(new StreamSource(new File(path, "group.xslt")))
    				.transform(new StreamSource(session.groupReportFile()), new StreamResult(html));
    			JEditorPane pane = new JEditorPane("text/html", html.toString());
    			pane.setEditable(false);
    			// Moving the caret to 0 makes the scroll pane open at the top of the report.
    			pane.setCaretPosition(0);
    			JFrame frame = new JFrame("Групповой отчет: " + path);
    			frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    			frame.add(new JScrollPane(pane));
    			frame.setSize(800, 600);
    			frame.setLocationRelativeTo(this);
    			frame.setVisible(true);
    		} catch(IOException | TransformerException ex) {
    			logger.error(ex.toString());
    			shower.addMsg("Ошибка показа группового отчета: " + ex);
    		}
    	}
    }//GEN-LAST:event_btnGroupActionPerformed

    /**
     * Evaluates a model on the group report of each selected session, as fullCycle does after
     * modeling, and saves the evaluation into that session.
     */
    private void btnOptimizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOptimizeActionPerformed
    	// All the work runs on the event thread, so the wait cursor covers the whole loop.
    	MyFuncs.cursorWait(this);
    	for(String path : this.filler.getSelected()) {
    		try {
    			SessionContainer session = SessionContainer.initForPath(new File(path));
    			List<ReportWithStats> reports = new XMLReportManager(session).readGroupReport();
    			// If no split is produced, or RegressModel.create returns null, the session is
    			// reported as having no model and skipped.
    			ModelEvalCycle.TrainAndEvalSets sets = ModelEvalCycle.TrainAndEvalSets.create(reports, 50);
    			RegressModel model = sets == null ? null : RegressModel.create(sets.trainSet);
    			if (model == null) {
    				shower.addMsg("Модель не построена: " + path);
    				continue;
    			}
    			// Opens one database connection per session and closes it in the finally block,
    			// even if evaluation or saving throws.
    			ContentDBFunc cdb = ContentDBFunc.createForWork();
    			try {
    				// Takes the options from the first group report entry.
    				EvaluationResults.create(reports.get(0).getOptions(), model, sets.trainSet, sets.evalSet,
    					new GrammarQueries(cdb, GrammarQueries.LemType.LEM), CognemaInfo.readFromReports(reports)).save(session);
    			} finally {
    				cdb.closeConnection();
    			}
    			shower.addMsg("Оценка модели сохранена: " + path);
    		} catch(Exception ex) {
    			logger.error(ex.toString());
    			shower.addMsg("Ошибка оценки модели: " + ex);
    		}
    	}
    	MyFuncs.cursorDefault(this);
    }//GEN-LAST:event_btnOptimizeActionPerformed
}
