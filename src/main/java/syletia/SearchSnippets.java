/*
 * Shows a Swing window for querying a snippet Index. It has a query field with a find button, a
 * log area, a snippet area and a table of index tokens. A key release in the query field sends the
 * raw text to the controller for token suggestions, and the button sends the trimmed text for
 * retrieval. The controller answers through the SearchSnippetsView methods, which append log
 * lines, replace the snippet text and refill the token table. main loads the index, creates the
 * controller and the window, then links them both ways before the frame is shown.
 */
package syletia;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import environment.FoldersProvider;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SearchSnippets extends JFrame implements SearchSnippetsView{
    /**
     * Set once in the constructor; every user action is forwarded to it.
     */
    private final SearchSnippetsController controller;
    private final TokensTable tokensTable;

    private JButton btnFind;
    private JTextField edQuery;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTextArea log;
    private JTable suitableTokens;
    private JTextArea textSnippets;

    public SearchSnippets(@NotNull SearchSnippetsController controller) {
        // Must run first, because suitableTokens stays null until it does and TokensTable below
        // wraps that table.
        initComponents();
        this.controller = controller;
        tokensTable = new TokensTable(suitableTokens);
    }

    /**
     * main calls this only after the controller has its view, so events from the window find the
     * view already set.
     */
    public void makeVisible(){
        setVisible(true);
    }

    /**
     * Loads a serialized index from a file and wires the controller and the view to each other.
     * The file is the argument, or the one IndexExperimentRunner writes into the folder of the
     * testFolderSettings.
     */
    public static void main(String[] args) throws SQLException, IOException, ClassNotFoundException {
        // With no argument, the folder comes from the testFolderSettings bean of the Spring
        // context in resources/SpringModules.xml, cast to FoldersProvider, and a fixed relative
        // file name is resolved inside its work folder.
        File file = args.length > 0 ? new File(args[0]) : new File(((FoldersProvider) new ClassPathXmlApplicationContext(
                "resources/SpringModules.xml").getBean("testFolderSettings")).getWorkFolder(), "session_exp_search/index500life.obj");
        // Read failures propagate out of main, which declares IOException and
        // ClassNotFoundException.
        Index index = Index.read(file);
        // The controller builds and sorts its unit list here, before any window exists.
        SearchSnippetsController controller = new SearchSnippetsController(index);
        SearchSnippets snippets = new SearchSnippets(controller);
        // Each side needs the other, so the view is linked after both are built; the controller's
        // view is null until this call.
        controller.setView(snippets);
        snippets.makeVisible();
    }

    /**
     * Creates every component, sets names, initial text and listeners, then lays them out with a
     * GroupLayout and packs the frame. It runs inside the constructor before the controller field
     * is assigned; the listeners read that field only when events fire later.
     */
    private void initComponents() {

        edQuery = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        textSnippets = new javax.swing.JTextArea();
        btnFind = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        log = new javax.swing.JTextArea();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        suitableTokens = new javax.swing.JTable();

        // Closing disposes this frame instead of calling System.exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Search");

        // The field starts with a preset query, which the controller sees only after the first key
        // release or find click.
        edQuery.setText("лист");
        edQuery.setName("edQuery");
        // keyReleased fires after every key, so the controller is asked on each keystroke and
        // itself skips work when the text is unchanged.
        edQuery.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                queryEdit(evt);
            }
        });

        jLabel2.setText("Query");

        textSnippets.setColumns(20);
        // The user cannot edit the snippets or the log; only the view methods write into them.
        textSnippets.setEditable(false);
        textSnippets.setRows(5);
        textSnippets.setName("textSnippets");
        jScrollPane1.setViewportView(textSnippets);

        btnFind.setText("find");
        btnFind.setName("btnFind");
        btnFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFindActionPerformed(evt);
            }
        });

        log.setEditable(false);
        log.setName("log");
        jScrollPane3.setViewportView(log);

        jLabel3.setText("Snippets");

        // The model starts with no rows or columns; TokensTable defines the Token and Documents
        // columns.
        suitableTokens.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        suitableTokens.setName("");
        jScrollPane2.setViewportView(suitableTokens);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the Query label, field and find button share a row above the log, the
        // Snippets label and the snippet area, with the token table to their right at a preferred
        // width of 205.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(410, 410, 410)
                                                                .addComponent(jLabel1)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(edQuery)))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnFind))
                                        .addComponent(jLabel3)
                                        .addComponent(jScrollPane3)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 766, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 205, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        // Vertically, the first row is aligned on the baseline, the log is 65 high and the snippet
        // area 361, and the token table spans the full height beside them.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel1)
                                                        .addComponent(jLabel2)
                                                        .addComponent(edQuery, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnFind))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel3)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 361, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jScrollPane2))
                                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes the layout reports.
        pack();
    }

    private void btnFindActionPerformed(java.awt.event.ActionEvent evt) {
       // The text is trimmed here but not in queryEdit, so only a search has surrounding spaces
       // removed.
       controller.processQuery(edQuery.getText().trim());
    }

    private void queryEdit(java.awt.event.KeyEvent evt) {
       // Sent untrimmed, so even a trailing space counts as a change in the controller's
       // comparison with the previous text.
       String text = edQuery.getText();
       controller.queryChanged(text);
    }

    @Override
    public void addLog(@NotNull String msg) {
        // Each message is a line of its own; the last one is scrolled into view.
        log.append((log.getText().isEmpty() ? "" : "\n") + msg);
        log.setCaretPosition(log.getDocument().getLength());
    }

    @Override
    public void showSnippets(@NotNull String results) {
        // Replaces the whole snippet text instead of appending to it.
        textSnippets.setText(results);
    }

    @Override
    public void showSuitableTokens(@NotNull Collection<PUnitDocs> units) {
        // Redraws the table from exactly the given units.
        tokensTable.draw(units);
    }
}
