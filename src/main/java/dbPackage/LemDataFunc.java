/*
 * Reads and writes a lexical network stored in SQL tables: lemmas in lem_lemms, their word forms
 * in lem_wf, network nodes in lem_nodes that may point to a word form, and weighted
 * stimulus–reaction connections between nodes in lem_net, with a few lookups on the wordforms,
 * basics, norm_lemms and norm_lconns tables. Each method builds SQL text, runs it through the one
 * DatabaseFunc handle and reads the rows right after, so methods that need several queries first
 * gather keys into lists. Lookups mostly report absence with -1, null, or placeholder objects
 * keyed -1, and several find-or-insert methods return an existing key instead of inserting a copy.
 * fixConnToDB marks connections with norm_freq -1, and normFreeFrequencies later turns each marked
 * stimulus's freq values into shares of their sum. Nodes whose wf is NULL have no word form, and
 * divideNodeIfUndefined replaces them with nodes for every word form of the same name, moving
 * their connections.
 */
package dbPackage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import garnoRix.Lem_Node;

import ralraDex.Connection;
import ralraDex.Lem_Node_wLemma;
import ralraDex.Lemma;
import ralraDex.WF;
import ralraDex.WF_Lem_inside;
import ralraDex.Wordform_Interface;

public class LemDataFunc {

	/**
	 * The one database handle shared by all methods. Each lookup calls querySQL and then walks
	 * that result with next(), getKey(), getName() and the typed getters before any other query
	 * runs through this handle.
	 */
	private DatabaseFunc db;
	
	/**
	 * Loads every row of lem_wf into a map from word-form key to a WF built from key, lemma key
	 * and name. An empty table gives an empty map.
	 */
	public HashMap<Integer, WF> getWFs() {
		HashMap<Integer, WF> wfs = Maps.newHashMap();
		db.querySQL("SELECT * FROM lem_wf;");
		while(db.next()) {
			WF wf = new WF(db.getKey(), db.getInt("lemma"), db.getName());
			wfs.put(wf.getKey(), wf );
		}
		return wfs;
	}
	
	public void deleteWFConnections(Wordform_Interface wf) throws SQLException {
		// wf NULL marks a node as having no word form, which is what getNodesWithoutWF selects.
		execSQL("UPDATE lem_nodes SET wf = NULL WHERE wf = " + String.valueOf(wf.getKey()));
	}
	
	/**
	 * Counts rows in lem_wf with the same lemma key and name as wf. fixWFToDB uses this count to
	 * choose between inserting, reusing and returning -1.
	 */
	public int getWFSuchCount(WF wf) {
		int res = 0;
		db.querySQL("SELECT COUNT(*) AS cnt FROM lem_wf WHERE lemma=" + String.valueOf(wf.getLemmaKey()) +
				" AND name = '" + DatabaseFunc.code(wf.getName()) + "'");
		if(db.next())
			res = db.getInt("cnt");
		return res;
	}
	
	/**
	 * Insert-or-find for a word form. With no copy it inserts and takes the key from RETURNING.
	 * With exactly one copy it looks the key up through getWF(name, lemma). With two or more it
	 * leaves key at -1. Example: a count of 2 returns -1, while a count of 0 returns the new key,
	 * or -1 if the insert gave back no row.
	 */
	public int fixWFToDB(WF wf) {
		
		int key = -1;
		int copyesCount = getWFSuchCount(wf);
		if(copyesCount == 0) {
			db.querySQL("INSERT INTO lem_wf(lemma, name)VALUES(" + String.valueOf(wf.getLemmaKey()) + ", '" + 
					DatabaseFunc.code(wf.getName()) + "') RETURNING key;");
			if(db.next())
				key = db.getKey();
		} else
			if(copyesCount == 1) {
				key = getWF(wf.getName(), wf.getLemmaKey());
			}
		
		return key;
	}
	
	
	/**
	 * Find-or-insert for the ordered stim → reak connection. An existing row keeps its freq and
	 * only has norm_freq reset to -1. A new row takes conn's freq and norm_freq -1. In both cases
	 * normFreeFrequencies will pick the row up later, because it selects stimuli with norm_freq =
	 * -1.
	 */
	public int fixConnToDB(Connection conn) throws SQLException {
		int newKey = -1;
		db.querySQL("SELECT key FROM lem_net WHERE stim = " + String.valueOf(conn.getStim()) + " AND reak = " + String.valueOf(conn.getReak()) + ";");
		if(db.next()) {
			newKey = db.getKey();
			db.execSQL("UPDATE lem_net SET norm_freq = -1 WHERE key = " + String.valueOf(newKey));
		} else {
			db.querySQL("INSERT INTO lem_net(stim, reak, freq, norm_freq) VALUES(" + String.valueOf(conn.getStim()) + ", " + String.valueOf(conn.getReak())
					+ ", " + String.valueOf(conn.getFreq()) + ", -1) RETURNING key;");
			if(db.next())
				newKey = db.getKey();
		}
		
		return newKey;
	}
	
	/**
	 * Keys of all lemmas with this name and label. COALESCE turns a stored NULL label into an
	 * empty string before the comparison, the same label rule used by the other lemma lookups
	 * here.
	 */
	private ArrayList<Integer> getLemms(String name, String label) {
		ArrayList<Integer> arr = Lists.newArrayList();
		db.querySQL(
			"SELECT key FROM lem_lemms WHERE name = '" + DatabaseFunc.code(name) + "' " +
			"AND COALESCE(label, '') = '" + DatabaseFunc.code(label) + "'"
		);
		while(db.next())
			arr.add(db.getKey());
		
		return arr;
	}
	
	/**
	 * Same match as getLemms(name, label), but counted. The result is -1 only when the count query
	 * returns no row.
	 */
	public int getLemmsCount(String name, String label) {
		int res = -1;
			db.querySQL("SELECT COUNT(*) AS cnt FROM lem_lemms WHERE name = '" + DatabaseFunc.code(name) + "'"
					+ " AND COALESCE(label, '') = '" + DatabaseFunc.code(label) + "'"
			);
			if(db.next())
				res = db.getInt("cnt");
		return res;
	}
	
	/**
	 * Insert-or-find for a lemma by name and label. With 0 matches it inserts. With 1 match it
	 * returns that key. With n > 1 matches it returns -n: three copies give -3. So -2 and below
	 * mean duplicates, and -1 means the insert returned no key.
	 */
	public int fixToDB(Lemma lemma) {
		int key = -1;

		int copyesCount = getLemmsCount(lemma.getName(), lemma.getLabel());
		if(copyesCount == 0) {
		String query = 
				"INSERT INTO lem_lemms(name, label)VALUES('" + DatabaseFunc.code(lemma.getName()) + "', '" + 
					DatabaseFunc.code(lemma.getLabel()) + "') RETURNING key;";
			db.querySQL(query);
			if(db.next())
				key = db.getKey();
			
		} else
			if(copyesCount == 1) {
				key = getLemms(lemma.getName(), lemma.getLabel()).get(0);
			} else {
				key = -1 * copyesCount;
			}
		return key;
	}
	
	/**
	 * Number of distinct node keys carrying this name. Several nodes can share a name, as blowNode
	 * shows when it creates one node per word form.
	 */
	public int getNodesCount(String name) {
		int res = 0;
		db.querySQL("SELECT COUNT(DISTINCT key) AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(name) + "'");
		if(db.next())
			res = db.getInt("cnt");			
		
		
		return res;
	}
	
	/**
	 * Sums freq over connections where any node with this name is the stimulus or the reaction. A
	 * connection between two such nodes is still summed once, because each lem_net row is matched
	 * once by the OR.
	 */
	public int getTotalFreq(String name) {
		int res = 0;
		db.querySQL("SELECT SUM(freq) AS cnt FROM lem_net WHERE stim IN(SELECT DISTINCT key AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(name) + "') OR"
						+ " reak IN(SELECT DISTINCT key AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(name) + "')");
		if(db.next())
			res = db.getInt("cnt");			
		
		
		return res;
	}
	
	
	/**
	 * Reports whether lem_net holds a connection whose stim or reak is -1. The reak query runs
	 * only when no row with stim = -1 was found.
	 */
	public boolean netBrocken() {
		boolean brockenFound = false;

		db.querySQL("SELECT COUNT(*) AS cnt FROM lem_net WHERE stim = -1;");
		if(db.next()) {
			if(db.getInt("cnt") > 0) 
				brockenFound = true;
		}
		
		if(!brockenFound) {
			db.querySQL("SELECT COUNT(*) AS cnt FROM lem_net WHERE reak = -1;");
			if(db.next()) {
				if(db.getInt("cnt") > 0) 
					brockenFound = true;
			}
		}
		
		return brockenFound;
		
	}
	
	/**
	 * Counts distinct connections touching any node with this name, using the same two subqueries
	 * as getTotalFreq.
	 */
	public int getConnsCount(String nodeName) {
		int res = 0;
		db.querySQL("SELECT COUNT(DISTINCT key) AS cnt FROM lem_net WHERE stim IN(SELECT DISTINCT key AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(nodeName) + "') OR"
						+ " reak IN(SELECT DISTINCT key AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(nodeName) + "')");
		if(db.next())
			res = db.getInt("cnt");			
		
		return res;
	}
	
	/**
	 * Key of the first node pointing to this word form, or -1 when there is none.
	 */
	public int getNodeByWF(int wfKey) {
		int key = -1;
		db.querySQL("SELECT key FROM lem_nodes WHERE wf = " + String.valueOf(wfKey));
		if(db.next())
			key = db.getKey();
		
		return key;
	}
	
	/**
	 * Connections of the node built on the first word form found with this name. If no positive
	 * word-form key is found, the list is empty. Both directions are read in one OR query, so a
	 * connection from the node to itself appears once.
	 */
	public ArrayList<Connection> getConns(String wfName) {
		ArrayList<Connection> res = Lists.newArrayList();
		wfName = DatabaseFunc.code(wfName);
		int wfKey = getWFKey(wfName);
		if(wfKey > 0) {
			int nodeKey = getNodeByWF(wfKey);
			db.querySQL("SELECT * FROM lem_net WHERE stim = " + String.valueOf(nodeKey) + " OR reak = " + String.valueOf(nodeKey));
			while(db.next()) {
				Connection conn = new Connection(db.getKey(), db.getInt("stim"), db.getInt("reak"), db.getInt("freq"), db.getDouble("norm_freq"));
				res.add(conn);
			}
		}
		
		return res;
	}
	
	/**
	 * Keys of every connection in lem_net, in the order the database returns them.
	 */
	public ArrayList<Integer> getCons() {
		ArrayList<Integer> res = Lists.newArrayList();
		db.querySQL("SELECT key FROM lem_net");
		while(db.next())
			res.add(db.getKey());
		return res;
	}
	
	/**
	 * Every connection keyed by its own key, built from stim, reak, freq and norm_freq.
	 */
	public HashMap<Integer, Connection> getConHashMap() {
		HashMap<Integer, Connection> cons = Maps.newHashMap();
		db.querySQL("SELECT * FROM lem_net");
		while(db.next()) {
			Connection con = new Connection(
					db.getKey(), 
					db.getInt("stim"),
					db.getInt("reak"),
					db.getInt("freq"),
					db.getDouble("norm_freq"));
			cons.put(con.getKey(), con);
		}
		return cons;
		
	}
	
	/**
	 * Every node keyed by its own key, with its wf key, name and alternatives value.
	 */
	public HashMap<Integer, Lem_Node> getNodes() {
		HashMap<Integer, Lem_Node> nodes = Maps.newHashMap();
		db.querySQL("SELECT * FROM lem_nodes");
		while(db.next()) {
			Lem_Node node = new Lem_Node(db.getKey(), db.getInt("wf"), db.getName(), db.getInt("alternatives"));
			nodes.put(node.getKey(), node);
		}
		return nodes;
	}
	
	public int getNodeWithoutWF(String name) {
		int key = -1;
		// wf NULL marks a node without a word form, as in getNodesWithoutWF.
		db.querySQL("SELECT key FROM lem_nodes WHERE wf IS NULL AND name = '" + DatabaseFunc.code(name) + "'" );
		if(db.next())
			key = db.getKey();
		return key;
	}
	
	/**
	 * Keys of all nodes whose wf is NULL. divideNodeIfUndefined later splits nodes of this kind.
	 */
	public ArrayList<Integer> getNodesWithoutWF() {
		ArrayList<Integer> uNodes = Lists.newArrayList();
		db.querySQL("SELECT key from lem_nodes WHERE wf IS NULL;");
		while(db.next())
			uNodes.add(db.getKey());
		return uNodes;
	}
	
	/**
	 * Nodes with a positive word-form key. The comparison also leaves out rows whose wf is NULL.
	 */
	public ArrayList<Integer> getNodesWithLemma() {
		ArrayList<Integer> arr = Lists.newArrayList();
		db.querySQL("SELECT key FROM lem_nodes WHERE wf > 0");
		while(db.next()) {
			arr.add(db.getKey());
		}
		return arr;				
	}
	
	public int getNode(String name, ContentDBFunc.STIM_REAK_TYPE nType) {
		int key = -1;
		
		return key;
	}
	
	/**
	 * Возвращает множество ключей вершин (или лемм), участвующих в связях как стимул или реакция
	 * @param name
	 * @param nType
	 * @param searchInLemms
	 * @return
	 */
	public HashSet<Integer> getNodesIfExist(String name, ContentDBFunc.STIM_REAK_TYPE nType, boolean searchInLemms) {
		// searchInLemms switches from the lem_nodes/lem_net pair to the norm_lemms/norm_lconns
		// pair. nType picks the connection column: stim for STIMUL, and reak for any other value,
		// including null.
		HashSet<Integer> arr = Sets.newHashSet();
		
		String field, nodesTable, netTable;
		if(searchInLemms) {
			if(nType == ContentDBFunc.STIM_REAK_TYPE.STIMUL) {
				field = "stim";
			} else
				field = "reak";
			
			nodesTable = "norm_lemms";
			netTable = "norm_lconns";
			
		} else {
			
			if(nType == ContentDBFunc.STIM_REAK_TYPE.STIMUL) {
				field = "stim";
			} else
				field = "reak";
			
			nodesTable = "lem_nodes";
			netTable = "lem_net";
			
		}
		
		
		
		// Joins the chosen name table to the connection table on that column. Only entries with
		// this name that appear at least once on that side of a connection are returned, and
		// DISTINCT collapses the many connections of one entry to a single key.
		String query = "SELECT DISTINCT " + nodesTable + ".key" + 
				" FROM " + nodesTable + ",  " + netTable +  " WHERE " + 
				nodesTable + ".name = '" + DatabaseFunc.code(name) + "'" +
				" AND " + nodesTable + ".key = " + netTable + "." + field + ";";
		
		db.querySQL(query);
		while(db.next()) {
			arr.add(db.getKey());
		}
		return arr;
	}
	
	
	/**
	 * Union of the single-name lookup over every name. The set keeps a key found for several names
	 * only once, and an empty iterable gives an empty set.
	 */
	public HashSet<Integer> getNodesIfExist(Iterable<String> names, ContentDBFunc.STIM_REAK_TYPE nType, boolean searchInLemms) {
		HashSet<Integer> set = Sets.newHashSet();
		for(String name : names) {
			HashSet<Integer> nodesFor1 = getNodesIfExist(name, nType, searchInLemms);
			for(Integer val : nodesFor1)
				set.add(val);
		}
		
		
		
		
		return set;
	}
	
	/**
	 * Returns the key only when exactly one node has this name. Zero nodes and several nodes both
	 * give -1. Example: two nodes with the same name leave i at 2, so the result becomes -1.
	 */
	public int getNode(String nodeName) {
		int i = 0;
		int key = -1;
		db.querySQL("SELECT key FROM lem_nodes WHERE name = '" + DatabaseFunc.code(nodeName) + "'");
		while(db.next()) {
			i++;
			key = db.getKey();
		}
		if(i != 1)
			key = -1;		
		return key;
	}
	
	/**
	 * Removes the node and every connection touching it, but only when its name is unique
	 * according to getNode. Otherwise nothing changes and false is returned.
	 */
	public boolean deleteNodeWithConns(String name) throws SQLException {
		boolean res = false;
			int nodeKey = getNode(name);
			if(nodeKey > 0) {
				deleteLemNode(nodeKey, true);
				res = true; 
			}
				
		return res;
	}
	
	/**
	 * Joins each connection with its stimulus and reaction nodes by name and returns the stim or
	 * reak key of the first matching row, or -1. When several node pairs match, the key returned
	 * depends on the row order.
	 */
	public int getConnParam(String stim, String reak, boolean stimRequest) {
		int key = -1;
		String field;
		if(stimRequest)
			field = "stim";
		else
			field = "reak";
		
		String sql = "SELECT DISTINCT " + field +
		" FROM lem_net, lem_nodes AS nodes1, lem_nodes AS nodes2 " + 
		" WHERE lem_net.stim = nodes1.key AND lem_net.reak = nodes2.key " +
		" AND nodes1.name = '" + DatabaseFunc.code(stim) + "' AND nodes2.name = '" + 
		DatabaseFunc.code(reak) + "';";
		db.querySQL(sql);
		if(db.next())
			key = db.getInt(field);
		return key;
	}
	


	
	/**
	 * Node whose word form has this name and belongs to the lemma with this name and label.
	 * Returns the first match, or -1.
	 */
	public int getNode(String name, String lemmaName, String label) {
		int res = -1;
		String query = "SELECT lem_nodes.key FROM lem_nodes, lem_wf, lem_lemms WHERE lem_nodes.wf = lem_wf.key AND lem_wf.lemma = lem_lemms.key " +
					" " +
				"AND " +
				"lem_lemms.name = '" + DatabaseFunc.code(lemmaName) + "'" +
				" AND COALESCE(lem_lemms.label, '') = '" + DatabaseFunc.code(label) + "'" +
				" AND lem_wf.name = '" + DatabaseFunc.code(name) + "';";
		db.querySQL(query);
		if(db.next())
			res = db.getKey();
		return res;
	}
	
	/**
	 * Word-form key for a name within one lemma. Any result other than exactly one row throws
	 * IllegalStateException, zero rows included. fixWFToDB calls it only after counting exactly
	 * one copy.
	 */
	public int getWF(String name, int lemma) {
		int res = -1;
		int i = 0;
		db.querySQL("SELECT key FROM lem_wf " + 
			" WHERE lemma = " + String.valueOf(lemma) + " AND name = '" + DatabaseFunc.code(name) + "';");
		while(db.next()) {
			i++;
			res = db.getKey();
		}
		if(i != 1)
			throw new IllegalStateException("Запрос словоформы неоднозначен.");
		
		return res; 
		
	}
	
	/**
	 * Same check as getWF(name, int), but the lemma is matched by name across lem_lemms. Two
	 * lemmas with the same name that both have this word form give two rows and cause the
	 * exception.
	 */
	public int getWF(String name, String lemma) {
		int res = -1;
		int i = 0;
		db.querySQL("SELECT lem_wf.key FROM lem_wf, lem_lemms" + 
			" WHERE lem_wf.lemma = lem_lemms.key " + 
			" AND " +
			"lem_lemms.name = '" + DatabaseFunc.code(lemma) + "'" +
			" AND lem_wf.name = '" + DatabaseFunc.code(name) + "';");
		while(db.next()) {
			i++;
			res = db.getKey();
		}
		if(i != 1)
			throw new IllegalStateException("Запрос словоформы неоднозначен.");
		
		return res; 

	}
	
	/**
	 * Recomputes norm_freq for every stimulus that has at least one connection marked -1. For each
	 * one, freq is summed over all its connections and each freq is divided by that sum. Example:
	 * freqs 2, 3 and 5 give a sum of 10 and shares 0.2, 0.3 and 0.5. All connections of that
	 * stimulus are rewritten, not only the marked ones.
	 */
	public boolean normFreeFrequencies() throws SQLException {
		ArrayList<Integer> arrStims = Lists.newArrayList();
		db.querySQL("SELECT DISTINCT(stim) FROM lem_net WHERE norm_freq = -1;");
		while(db.next())
			arrStims.add(db.getInt("stim"));
		// The stimulus keys are collected in full before this loop, because the loop sends further
		// queries through the same handle.
		for(int iStim : arrStims) {
			db.querySQL("SELECT SUM(freq) AS sum_freq FROM lem_net WHERE stim = " + String.valueOf(iStim));
			if(db.next()) {
				// The sum is held as a double, so the SQL text gets a literal such as 10.0. The
				// database then divides in floating point instead of truncating an integer
				// division.
				double sum = db.getInt("sum_freq");
				db.execSQL("UPDATE lem_net SET norm_freq = freq / " + String.valueOf(sum) + " WHERE stim = " + String.valueOf(iStim));
			} else
				return false; 
		}
		return true;
	}
	
	
	
	
	/**
	 * Deletes the node row. With removeConnections set, its connections on both sides are deleted
	 * too; otherwise they keep referring to the deleted key.
	 */
	public void deleteLemNode(int key, boolean removeConnections) throws SQLException {
		String nodeKey = String.valueOf(key);
			db.execSQL("DELETE FROM lem_nodes WHERE key = " + nodeKey);
		if(removeConnections) {
			db.execSQL("DELETE FROM lem_net WHERE stim = " + nodeKey);
			db.execSQL("DELETE FROM lem_net WHERE reak = " + nodeKey);
		}
		
	}
	
	/**
	 * Uses PostgreSQL DELETE … USING to remove every connection whose stimulus node is named stim
	 * and whose reaction node is named reak, across all nodes sharing those names.
	 */
	public void deleteLikelyCons(String stim, String reak) throws SQLException {
		String query = 
		"DELETE FROM lem_net " +
		"USING lem_nodes AS stims, lem_nodes AS reaks " +
		"WHERE stim = stims.key " +
		"AND reak = reaks.key " +
		"AND  stims.name = '" + DatabaseFunc.code(stim) + "' " +
		"AND reaks.name = '" + DatabaseFunc.code(reak) + "'";
		db.execSQL(query);
	}
	
	/**
	 * Обновление лейбла для лексемы
	 * @param baseKey
	 * @param label
	 * @throws SQLException
	 */
	public void updateBaseLabel(int baseKey, String label) throws SQLException {
		// Overwrites the label of the lemma with baseKey. After this, lookups by name and label
		// find the lemma only under its new label.
		db.execSQL(
				"UPDATE lem_lemms SET label='" + 
					DatabaseFunc.code(label) + "' " + 
					"WHERE key=" + String.valueOf(baseKey)
				);
	}
	
	/**
	 * Linear search by connection key. getConns(int) uses it to skip rows it has already
	 * collected.
	 */
	private boolean isConnPresent(int key, ArrayList<Connection> arr) {
		boolean res = false;
		for(Connection conn : arr)
			if(conn.getKey() == key) {
				res = true;
				break;
			}
		return res;
		
	}
	
	/**
	 * All connections of a node: first those where it is the stimulus, then those where it is the
	 * reaction. A self-connection with stim = reak = nodeKey matches both queries and is kept only
	 * once through isConnPresent. Each row of the second pass scans the list collected so far.
	 */
	public ArrayList<Connection> getConns(int nodeKey) {
		
		ArrayList<Connection> arr = Lists.newArrayList();
		db.querySQL("SELECT * FROM lem_net WHERE stim =" + String.valueOf(nodeKey));
		while(db.next()) {
			Connection conn = new Connection(db.getKey(), nodeKey, db.getInt("reak"), db.getInt("freq"), db.getDouble("norm_freq"));
			arr.add(conn);
		}
		db.querySQL("SELECT key, stim, reak, freq, norm_freq FROM lem_net WHERE reak =" + String.valueOf(nodeKey));
		while(db.next()) {
			int key = db.getKey();
			if(!isConnPresent(key, arr)) {
				Connection conn = new Connection(key, db.getInt("stim"), nodeKey, db.getInt("freq"), db.getDouble("norm_freq"));
				arr.add(conn);
			}
		}
		return arr;
	}
	
	public DatabaseFunc getDB() {
		return db;
	}
	
	/**
	 * Passes the statement straight to db.execSQL. The deletes here use it, and callers can use it
	 * too.
	 */
	public void execSQL(String sql) throws SQLException {
		db.execSQL(sql);
	}
	
	/**
	 * True when at least one lemma matches the name and label, with the same NULL-label handling
	 * as getLemmsCount.
	 */
	public boolean baseExist(String name, String label) {
		boolean result = false;
		db.querySQL("SELECT COUNT(*) AS cnt FROM lem_lemms WHERE name = '" + DatabaseFunc.code(name) + "' " + 
					"AND COALESCE(label, '') = '" + DatabaseFunc.code(label) + "'"
				);
		if(db.next())
			if(db.getInt("cnt") > 0)
				result = true;
		
		
		return result;
	}
	
	/**
	 * Word form by key, or a placeholder WF with key -1, lemma -1 and an empty name. Callers check
	 * getKey() > 0, as getWF_Extended does.
	 */
	public WF getWF(int key) {
		WF res;
		db.querySQL("SELECT * FROM lem_wf WHERE key=" + String.valueOf(key));
		if(db.next()) {
			int lemma = db.getInt("lemma");
			String name = db.getName();
			res = new WF(key, lemma, name);
		} else
			res = new WF(-1, -1, "");
		return res;
	}
	
	/**
	 * Combines the word form with its full lemma. A missing word form yields a placeholder whose
	 * lemma is also a -1 placeholder.
	 */
	public WF_Lem_inside getWF_Extended(int key) {
		WF wf = getWF(key);
		WF_Lem_inside res;
		if(wf.getKey() > 0) {
			res = new WF_Lem_inside(key, wf.getName(), getLemma(wf.getLemmaKey()));
		} else
			res = new WF_Lem_inside(-1, "", new Lemma(-1, "",""));
		return res;
	}
	
	/**
	 * Word forms with this name inside one lemma. Rows are first built with a Lemma that holds
	 * only the key. The full lemma is loaded in a second loop, after the result has been read,
	 * because getLemma sends its own query through the same handle.
	 */
	public ArrayList<WF_Lem_inside> getWFs(int lemma, String name) {
		
		ArrayList<WF_Lem_inside> arr = Lists.newArrayList();
		db.querySQL("SELECT key FROM lem_wf WHERE lemma= " + String.valueOf(lemma) + " AND name = '" + DatabaseFunc.code(name) + "'");
		while(db.next()) {
			WF_Lem_inside wf = new WF_Lem_inside(db.getKey(), name, new Lemma(lemma, "", ""));
			arr.add(wf);
		}
		
		for(WF_Lem_inside wf : arr)
			wf.setLemma(getLemma(wf.getLemma().getKey()));

		return arr; 		
	}

	/**
	 * Получение леммы по имени и метке 
	 * @param name
	 * @param label
	 * @return
	 */
	public Lemma getLemma(String name, String label) {
		// Name and label are trimmed first. An empty name returns null without querying, and an
		// empty label matches a NULL or empty label.
		name = name.trim();
		label = label.trim();
		if(name.isEmpty())
			return null;
		String labelCond = " AND COALESCE(label, '') = '" + DatabaseFunc.code(label) + "' ";
		db.querySQL( "SELECT * FROM lem_lemms WHERE name = '" + DatabaseFunc.code(name) + "' " + labelCond + ";");
				
		Lemma lemma;
		if(db.next()) {
			lemma = new Lemma(db.getKey(), db.getName(), db.getString("label"));
		} else 
			lemma = null;
		
		
		return lemma;
	}
	
	/**
	 * Lemma by key, or a placeholder with key -1 and an empty name and label.
	 */
	public Lemma getLemma(int key) {
		db.querySQL("SELECT * FROM lem_lemms WHERE key = " + String.valueOf(key));
				
		Lemma base;
		if(db.next())
			base = new Lemma(key, db.getName(), db.getString("label"));
		else 
			base = new Lemma(-1, "", "");
		
		
		return base;
	}
	
	
	/**
	 * Case-insensitive ILIKE match. Any % or _ in pattern acts as a wildcard, so the caller
	 * decides how much partial matching happens.
	 */
	public ArrayList<Lemma> getLemmsLike(String pattern) {
		ArrayList<Lemma> lemms = Lists.newArrayList();
		db.querySQL( "SELECT * FROM lem_lemms WHERE name ILIKE '" + DatabaseFunc.code(pattern) + "';");
		while(db.next()) {
			Lemma base = new Lemma(db.getKey(), db.getName(), db.getString("label"));
			lemms.add(base);
		}				 
		return lemms;
	}
	
	/**
	 * Every lemma with exactly this name, whatever its label.
	 */
	public ArrayList<Lemma> getLemms(String lemmaName) {
		ArrayList<Lemma> lemms = Lists.newArrayList();
		db.querySQL( "SELECT * FROM lem_lemms WHERE name = '" + DatabaseFunc.code(lemmaName) + "';");
		while(db.next()) {
			Lemma base = new Lemma(db.getKey(), db.getName(), db.getString("label"));
			lemms.add(base);
		}				
		return lemms;
	}
	
	/**
	 * All word forms that share the node's name, across every lemma. Each one carries a Lemma that
	 * holds only the lemma key, with an empty name and label.
	 */
	public ArrayList<WF_Lem_inside> getPossibleWFs(Lem_Node_wLemma node) {
		
		ArrayList<WF_Lem_inside> arr = Lists.newArrayList();
		
		db.querySQL("SELECT * FROM lem_wf WHERE name = '" + DatabaseFunc.code(node.getName()) + "'");
		while(db.next()) {
			WF_Lem_inside wf = new WF_Lem_inside(db.getKey(), db.getName(), new Lemma(db.getInt("lemma"), "",""));
			arr.add(wf);
		}
						
		return arr;
	}
	
	/**
	 * Node by key with its wf, name and alternatives, or null when absent. getConn and
	 * getLemma(int) differ here and return -1 placeholders.
	 */
	public Lem_Node_wLemma getNode(int nodeKey) {
		Lem_Node_wLemma node;
		String sql = "SELECT wf, name, alternatives FROM lem_nodes WHERE key=" + String.valueOf(nodeKey);
		db.querySQL(sql);
		if(db.next())
			node = new Lem_Node_wLemma(nodeKey, db.getInt("wf"), db.getName(), db.getInt("alternatives"));
		else
			node = null;
		return node;
	}
	
	
	/**
	 * Connection by key. A missing row gives a placeholder with key, stim and reak -1, freq 0 and
	 * norm_freq 1.
	 */
	public Connection getConn(int key) {
		
		Connection conn;
		db.querySQL("SELECT stim, reak, freq, norm_freq FROM lem_net WHERE  key = " + String.valueOf(key));
		
		if(db.next())
			conn = new Connection(key, db.getInt("stim"), db.getInt("reak"), db.getInt("freq"), db.getDouble("norm_freq"));
		else
			conn = new Connection(-1, -1, -1, 0, 1);
		
		return conn;
	}
	
	/**
	 * Same placeholder rule, but looked up by the ordered pair stim → reak. A row running reak →
	 * stim does not match.
	 */
	public Connection getConn(int stim, int reak) {
		Connection conn;
		db.querySQL("SELECT *  FROM lem_net WHERE stim = " + String.valueOf(stim) + " AND reak = " + String.valueOf(reak));
		if(db.next())
			conn = new Connection(db.getKey(), db.getInt("stim"), db.getInt("reak"), db.getInt("freq"), db.getDouble("norm_freq"));
		else
			conn = new Connection(-1, -1, -1, 0, 1);
		
		return conn;
		
	}
	
	/**
	 * Keys of every lemma.
	 */
	public ArrayList<Integer> getLemmKeys() {
		ArrayList<Integer> arr = Lists.newArrayList();
		db.querySQL("SELECT key FROM lem_lemms;");
		while(db.next())
			arr.add(db.getKey());
		
		return arr;
	}
	
	/**
	 * Every lemma keyed by its own key, with name and label.
	 */
	public HashMap<Integer, Lemma> getLemms() {
		HashMap<Integer, Lemma> arr = Maps.newHashMap();
		db.querySQL("SELECT * FROM lem_lemms;");
		while(db.next()) {
			int key = db.getKey();
			arr.put(key, new Lemma(key, db.getName(), db.getString("label")));
		}
		return arr;
	}
	
	/**
	 * Получение списка слов, являющихся омонимами для леммы (хотя бы для одной формы)
	 * @param key ключ леммы - основы слова
	 * @return массив ключей омонимов
	 */
	public ArrayList<Integer> getPartOmonims(int key) {
		// Other lemmas that share at least one word-form name with this lemma. Only this lemma's
		// word forms with processed = FALSE are taken into account, and DISTINCT returns each
		// other lemma once, however many names it shares.
		ArrayList<Integer> arr = Lists.newArrayList();
		String sBase = String.valueOf(key);
		db.querySQL("SELECT DISTINCT (lemma) FROM lem_wf WHERE lemma !=" + sBase + " " + 
				"AND name IN " + 
					"(SELECT name FROM lem_wf " +
						"WHERE lemma = " + sBase + " AND processed = FALSE);");
		while(db.next())
			arr.add(db.getInt("lemma"));
		
		return arr;
	}
	
	/**
	 * Stores the handle as given. Every method afterwards uses it.
	 */
	public LemDataFunc(DatabaseFunc db) {
		this.db = db;
	}
	
	
	/**
	 * Получение имён словоформ по списку ключей
	 * @param arr
	 * @return
	 */
	public ArrayList<String> getWFNames(ArrayList<Integer> arr) {
		// Sends one getWFName query per key, in input order. A missing key puts an empty string at
		// its position.
		ArrayList<String> arrNames = Lists.newArrayList();
		for(int i = 0; i < arr.size(); i++) {
			arrNames.add(getWFName(arr.get(i)));
		}
		return arrNames;
	}

	/**
	 * Имя словоформы 
	 * @param key - ключ словоформы
	 * @return
	 */
	public String getWFName(int key) {
		// Name of the word form, or an empty string when the key is absent.
		String name = "";
		db.querySQL("SELECT name FROM lem_wf WHERE key =" + String.valueOf(key) + ";");
		if(db.next()) {
			name = db.getName();
		}			 
		return name;
	}
	
	/**
	 * Возвращает ключ по названию словоформы. Если такие слова найдены, возвращаем первое из них
	 * @param name
	 * @return
	 */
	public int getWFKey(String name) {
		// Returns -1 when no word form has this name. When several do, the first row decides, and
		// the query fixes no order among them.
		int key = -1;
		db.querySQL("SELECT key FROM lem_wf WHERE name = '" + DatabaseFunc.code(name) +"';");
		if(db.next()) {
			key = db.getKey();
		}			
		return key;
	}
	
	/**
	 * Попытка поиска ключа словоформы, единственной по имени.
	 * Если словоформа с таким именем одна - возвращаем её ключ,
	 * в любом другом случае возвращаем -1
	 * @param name имя словоформы для поиска
	 * @return ключ словоформы или -1, если найдено несколько или ни одной
	 */
	public int getSingleWF(String name) {
		int res = -1;
		db.querySQL("SELECT key FROM lem_wf WHERE name = '" + DatabaseFunc.code(name) +"';");
		
		int i = 0;
		// The loop reads at most two rows. The first sets res to its key, and a second resets res
		// to -1 and ends the loop. So 0 rows give -1, 1 row gives its key, and 2 or more rows give
		// -1.
		while(db.next() && i < 2) {
			if(i ==  0) {
				res = db.getKey();
				i++;
			} else
				if(i == 1) {
					res = -1;
					i++;
				}
		}
		return res;
	}
	
	
	
	
	/**
	 * Выборка словоформ с заданным именем
	 * @param name
	 * @return
	 */
	public List<WF> getWFs(String name) {
		// Full WF objects with key, lemma key and name, across all lemmas that have a word form
		// with this name.
		ArrayList<WF> arr = Lists.newArrayList();
		db.querySQL("SELECT * FROM lem_wf WHERE name = '" + DatabaseFunc.code(name) + "';");
		while(db.next()) {
			WF wf = new WF(db.getKey(), db.getInt("lemma"), db.getName());
			arr.add(wf);
		}			 
		return arr;
	}
	
	/**
	 * Возвращает количество слов с заданным именем
	 * @param name
	 * @return
	 */
	public int getWFCount(String name) {
		int count = 0;
		db.querySQL("SELECT COUNT(*) AS cnt FROM lem_wf WHERE name = '" + DatabaseFunc.code(name) + "';");
		if(db.next())
			count = db.getInt("cnt");
		return count;
	}
	
	/**
	 * Получение ключей всех слов для имени
	 * @param name
	 * @return
	 */
	public ArrayList<Integer> getWFKeys(String name) {
		ArrayList<Integer> arr = Lists.newArrayList();
		db.querySQL("SELECT key FROM lem_wf WHERE name = '" + DatabaseFunc.code(name) + "';");
		while(db.next()) {
			arr.add(db.getKey());
		}			 
		return arr;
	}
	
	
	/**
	 * Получение списка ключей словоформ леммы (таблица wordforms)
	 * @return
	 */
	public ArrayList<Integer> getWFsRaw(int lemma) {
		// Reads the raw wordforms table, where the lemma column is called base. This table is
		// separate from lem_wf.
		ArrayList<Integer> arr = Lists.newArrayList();
		
		db.querySQL("SELECT DISTINCT wordforms.key AS WFKey FROM wordforms WHERE wordforms.base = " + 
			String.valueOf(lemma));
		while(db.next()) {
			arr.add(db.getInt("WFKey"));
		}			 
		return arr;
	}
	
	/**
	 * Отбирается название лексемы по её ключу (таблица basics)
	 * @param key
	 * @return
	 */
	public String getLemmaRaw(int key) {
		String name = "";
		
		// Reads the raw basics table. Returns an empty string when the key is absent.
		db.querySQL("SELECT DISTINCT name FROM basics WHERE key = " + String.valueOf(key));
		if(db.next()) {
			name = db.getName();
		}			
		return name;
	} 	
	
	/**
	 * Lemma key of the word form in lem_wf, or -1.
	 */
	public int getLemmaByWF(int wfKey) {
		int res = -1;
		db.querySQL("SELECT lemma FROM lem_wf WHERE key = "  + String.valueOf(wfKey));
		if(db.next())
			res = db.getInt("lemma");
		
		return res;
	}
	
	/**
	 * Получение списка ключей лемм по словоформам в словаре
	 * @param wfNames список названий словоформ, для которых ищем леммы
	 * @return список ключей лемм для указанных слов (без повторений)
	 * 
	 */
	private ArrayList<Integer> getLemmKeysByWFs(Iterable<String> wfNames) {
		// Builds the text of an IN list. Names are joined with "', '" and the query adds the outer
		// quotes, so names a and b give IN('a', 'b'). DISTINCT makes each lemma key appear once.
		ArrayList<Integer> arr = Lists.newArrayList();
		String lst = "";
		// перебираем имена слов и делаем из них одну строку для запроса
		for(String wf : wfNames) {
			if(lst.isEmpty()) {
				lst = DatabaseFunc.code(wf);
			} else
				lst += ("', '" + DatabaseFunc.code(wf)); 
		}
		// читаем данные по базам
		String query = "SELECT DISTINCT(lemma) FROM lem_wf WHERE name IN('" + lst + "');";
		db.querySQL(query);
		while(db.next())
			arr.add(db.getInt("lemma"));
		
		return arr; 
	}
	
	/**
	 * получение списка всех словоформ леммы в виде множества для сравнения (getFullOmonims)
	 * @param baseKey ключ леммы
	 * @return множество словоформ
	 */
	private HashSet<String> getWFsHashSet(int baseKey) {
		// Reads the whole key list first, then sends one getWFName query per key. Duplicate names
		// collapse in the set.
		ArrayList<Integer> wfKeys = getWFs(baseKey); 
		HashSet<String> wfNames = Sets.newHashSet();
		for(int wfKey : wfKeys) {
			wfNames.add(getWFName(wfKey));
		}
		return wfNames;
	}
	
	/**
	 * Получение списка "полных" омонимов для данного слова.
	 * @param baseKey ключ леммы (единицы языка) - для какой леммы ищутся полные омонимы
	 * @return массив ключей лемм - полных омонимов
	 */
	public ArrayList<Integer> getFullOmonims(int baseKey) {
		
		ArrayList<Integer> arrFullOmonims = Lists.newArrayList();
		
		HashSet<String> wfNames = getWFsHashSet(baseKey);
		// The candidates are all lemmas that share at least one word-form name with this lemma. A
		// candidate is kept only when its set of names equals this lemma's set, which is checked
		// by equal size plus containment of every name. If this lemma has word forms, it is a
		// candidate itself and passes.
		ArrayList<Integer> arrOmon = getLemmKeysByWFs(wfNames);
		//  Перебираем леммы из списка омонимов
		for(int omonKey : arrOmon) {
			//  вытаскиваем полный набор словоформ леммы-кандидата
			HashSet<String> omonWFs = getWFsHashSet(omonKey);
			//  пока считаем лемму полным омонимом
			boolean fullOmonim = true;
			//  если множества разные по длине, лемма не может быть полным омонимом
			if(omonWFs.size() != wfNames.size())
				fullOmonim = false;
			//  теперь сам полный перебор элементов
			else
				for(String name : wfNames) {
					//  если слова не хватает, ключ не омоним
					if(!omonWFs.contains(name)) {
						fullOmonim = false;
					}
				}
	   		
				// Example: {a, b} tested against {a, b} is kept. Tested against {a, c}, the sizes
				// match but b is missing, so it is rejected.
				if(fullOmonim) {
					arrFullOmonims.add(omonKey);
				}
		}
		return arrFullOmonims;
	}
	
	/**
	 * wf key stored on the node, or -1 when the node is absent.
	 */
	public int getNodeWF(int nodeKey) {
		int res = -1;
		db.querySQL("SELECT wf FROM lem_nodes WHERE key =" + String.valueOf(nodeKey));
		if(db.next())
			res = db.getInt("wf");
		return res;
	}
	
	/**
	 * Name of the lemma that owns the word form, or an empty string when the word form is absent.
	 */
	public String getLemmaNameByWF(int wfKey) {
		String sRes = "";
		int key = getLemmaByWF(wfKey);
		if(key != -1)
			sRes = getLemma(key).getName();
		return sRes;     
	}
	
	public void removeWF(int key) throws SQLException {
		// The word form is deleted first, then its nodes are detached with the same NULL marker.
		execSQL("DELETE FROM lem_wf WHERE key = " + String.valueOf(key));
		execSQL("UPDATE lem_nodes SET wf = NULL WHERE wf = " + String.valueOf(key)); 
	}
	
	/**
	 * Deletes only the lemma row. Its word forms in lem_wf keep their lemma key.
	 */
	public void removeBasic(int key) throws SQLException {
		db.execSQL("DELETE FROM lem_lemms WHERE key = " + String.valueOf(key));
	}
	
	/**
	 * Points every node on fromWF to toWF. Nodes on other word forms are untouched.
	 */
	public void updateNodesWF(int fromWF, int toWF) throws SQLException {
		db.execSQL("UPDATE lem_nodes SET wf = " + String.valueOf(toWF) + " WHERE wf = " + String.valueOf(fromWF));
	}
	
	
	/**
	 * Получение основ для формы
	 * @param wfName
	 * @return
	 */
	public ArrayList<Integer> getLemmsRaw(String wfName) {
		// ILIKE on the raw wordforms table. With no wildcard characters in the name, this acts as
		// a case-insensitive equality.
		ArrayList<Integer> arr = Lists.newArrayList();
		wfName = DatabaseFunc.code(wfName);
		db.querySQL("SELECT DISTINCT base FROM wordforms WHERE name ILIKE '" + wfName + "'");
		while(db.next()) {
			arr.add(db.getInt("base"));
		} 
		return arr;
	}
	
	/**
	 * Получение единственного значения для формы.
	 * Если найдено слишком много, выбрасывает ошибку
	 * @param name
	 * @return
	 */
	public int getLemmaRaw(String name) {
		// One base gives its key, none gives -1, and two or more throw IllegalStateException.
		ArrayList<Integer> arr = getLemmsRaw(name);
		int key;
		if(arr.size() == 1) {
			key = arr.get(0);
		} else {
			if(!arr.isEmpty()) {
				throw new IllegalStateException("Лемма не определена (функция должна быть заменена)");
			} else
				key = -1;
		}
		
		return key;
	}
	
	/**
	 * Возвращает базу (лемму) по ключу словоформы (таблица wordform)
	 * @param wfKey ключ словоформы
	 * @return база соответствующего слова
	 */
	public int getLemmaFromRaw(int wfKey) {
		int base = -1;
		// Base of the raw word form, or -1 when the key is absent.
		db.querySQL("SELECT DISTINCT base FROM wordforms WHERE key = " + String.valueOf(wfKey));
		if(db.next()) {
			base = db.getInt("base");
		} 
		return base;
	}
	
	/**
	 * Добавление новой словоформы к лексеме
	 * @param lemma общая лексема
	 * @param name название
	 * @param type тип 
	 * @return ключ добавленной словоформы
	 * @throws SQLException 
	 */
	public int createWF(int lemma, String name, String type) throws SQLException {
		int newWF = -1;
		name = DatabaseFunc.code(name);
		type = DatabaseFunc.code(type);
		// проверяем, есть ли такая словоформа
		db.querySQL("SELECT key, type FROM lem_wf WHERE lemma =" + String.valueOf(lemma) + " AND name = '" + name +"';");
		// If the word form already exists for this lemma, the new type text is appended to the
		// stored type and the existing key is returned. Example: a stored "ab" plus "c" becomes
		// "abc". Otherwise a new row is inserted and its key is returned.
		if(db.next()) {
			newWF = db.getKey();
			if(newWF > 0) {
				String newType = db.getString("type");
				newType = newType.concat(type);
					db.execSQL("UPDATE lem_wf SET type ='" + DatabaseFunc.code(newType) + "' " +
									"WHERE key=" + String.valueOf(newWF));
			}
		} else {
			db.querySQL("INSERT INTO lem_wf (lemma, name, type)VALUES(" + String.valueOf(lemma) + ", '" + name + "', '"
					+ type + "') RETURNING key;");
			if(db.next())
				newWF = db.getKey();
		}
		return newWF;
	}
	
	/**
	 * Find-or-create by word form. Returns the key of an existing node on wf; otherwise inserts a
	 * node with the given name and processed false and returns its new key.
	 */
	public int createNode(int wf, String name) {
		int res = -1;
		
		db.querySQL("SELECT key FROM lem_nodes WHERE wf = " + wf);
		if(!db.next()) {
			db.querySQL("INSERT INTO lem_nodes (wf, name, processed) VALUES(" + wf + ", '" + DatabaseFunc.code(name) + "', false) RETURNING key;");
			if(db.next())
				res = db.getKey();
		} else
			res = db.getKey();
			
		
		
		return res;
	}
	
	/**
	 * Создание вершины семантической сети по заданной словоформе. 
	 * Имя вершины совпадает с именем словоформы
	 * @param wf ключ словоформы
	 * @return ключ (первичный) вершины сети
	 */
	public int createNode(int wf) {
		// Unlike createNode(wf, name), this returns -1 when a node for wf already exists and gives
		// a key only for a newly inserted node. The node's name is read from the word form.
		int res = -1;
		String sWFKey = String.valueOf(wf);
		// ------- проверяем наличие подобной вершины
		db.querySQL("SELECT key FROM lem_nodes WHERE wf = " + sWFKey);
		if(!db.next()) {
			String name = DatabaseFunc.code(getWFName(wf));
			db.querySQL("INSERT INTO lem_nodes (wf, name) VALUES(" + sWFKey + ", '" + 
					name + "') RETURNING key;");
			if(db.next())
				res = db.getKey();
		}
		
		
		return res;
		
	}
	
	/**
	 * Sets norm_freq of the stim → reak connection. When the connection is absent, it is inserted
	 * with only stim, reak and norm_freq. Returns the connection key, or -1.
	 */
	public int UpdateConn_NormFreq(int stim, int reak, double norm_freq) throws SQLException {
		int res = -1;
		// ------- читаем или добавляем 
		String sStim = String.valueOf(stim);
		String sReak = String.valueOf(reak);
		String sFreq = String.valueOf(norm_freq);
		
		db.querySQL("SELECT key FROM lem_net WHERE stim = " + sStim + " AND reak = " + sReak + " ;");
		if(db.next()) {
			int connKey = db.getKey();
			db.execSQL("UPDATE lem_net SET norm_freq =" + sFreq
					+ " WHERE key =" + String.valueOf(connKey)
					); 
			res = connKey;
		} else {
			db.querySQL("INSERT INTO lem_net (stim, reak, norm_freq) VALUES(" + sStim + ", " + sReak + ", " + sFreq + ") RETURNING key;"
					);
			if(db.next())
				res = db.getKey();
		}
		return res;
	}
	
	/**
	 * Создание ассоциации между вершинами семсети
	 * @param stim ключ вершины стимула
	 * @param reak ключ вершины реакции
	 * @param freq числовая характеристика связи (чаще всего частота)
	 * @throws SQLException 
	 */
	public int createCon(int stim, int reak, int freq, double norm_freq) throws SQLException {
		// Upsert on the ordered pair. An existing row gets both freq and norm_freq overwritten;
		// otherwise a row is inserted. Returns the key, or -1 if the insert returned no row.
		int key = -1;
		// ------- читаем или добавляем 
		String sStim = String.valueOf(stim);
		String sReak = String.valueOf(reak);
		String sFreq = String.valueOf(freq);
		String sNormFreq = String.valueOf(norm_freq);
		
		db.querySQL("SELECT key FROM lem_net WHERE stim = " + sStim + " AND reak = " + sReak + " ;");
		if(db.next()) {
			key = db.getKey();
			db.execSQL("UPDATE lem_net SET norm_freq =" + sNormFreq + ", freq = " + sFreq 
					+ " WHERE key =" + String.valueOf(key)
					); 
		} else {
			db.querySQL("INSERT INTO lem_net (stim, reak, freq, norm_freq) VALUES(" + sStim + ", " + 
						sReak + ", " + sFreq + ", " + sNormFreq + ") RETURNING key;"
					);
			if(db.next())
				key = db.getKey();
		}
		
		return key;
	}
	
	/**
	 * Аналогично createCon, но возвращает не только ключ, а всю созданную связь
	 */
	public Connection createConAndGet(int stim, int reak, int freq, double norm_freq) throws SQLException {
		// The Connection is built from the arguments and is not read back from the database, so
		// its key is -1 whenever createCon returned -1.
		return new Connection(createCon(stim, reak, freq, norm_freq), stim, reak, freq, norm_freq);
	}

	
	/**
	 * Возвращает ключи словоформ для леммы
	 * @param base_key
	 * @return
	 */
	public ArrayList<Integer> getWFs(int base_key) {
		// Keys of all word forms of the lemma. getWFsHashSet builds on this list.
		ArrayList<Integer> arr = Lists.newArrayList();
		db.querySQL("SELECT key FROM lem_wf WHERE lemma =" + String.valueOf(base_key) + ";");
		while(db.next()) {
			arr.add(db.getKey());
		}			 
		return arr;		
	}
	
	/**
	 * возвращает полные словоформы для леммы
	 * @param lemma
	 * @return
	 */
	public ArrayList<WF> getWFs(Lemma lemma) {
		int base_key = lemma.getKey();
		ArrayList<WF> arr = Lists.newArrayList();
		// The column aliases keep the three fields apart in the result.
		db.querySQL("SELECT lem_wf.key AS WFKEY, lem_wf.lemma AS WFBASEKEY, lem_wf.name AS WFNAME "+
		 " FROM lem_wf WHERE lemma = " + String.valueOf(base_key) + ";");
		while(db.next()) {
			WF wf = new WF(db.getInt("WFKEY"), db.getInt("WFBASEKEY"), db.getString("WFNAME"));
			arr.add(wf);}
		return arr;		
	}
	
	/**
	 * возвращает расширенные словоформы для леммы
	 * @param lemma
	 * @return
	 */
	public ArrayList<WF_Lem_inside> getWFs_Extended(Lemma lemma) {
		int base_key = lemma.getKey();
		String sBase_key = String.valueOf(base_key);
		ArrayList<WF_Lem_inside> arr = Lists.newArrayList();
		// Joins each word form with its lemma in one query, so each element carries a full Lemma
		// without further lookups.
		db.querySQL("SELECT lem_wf.key AS WFKEY, lem_wf.lemma AS WFBASEKEY, lem_wf.name AS WFNAME, lem_lemms.name AS BNAME, " +
				"lem_lemms.label AS BLABEL FROM lem_wf, lem_lemms WHERE lemma = lem_lemms.key AND lem_lemms.key =" + sBase_key 
				+ ";");
		while(db.next()) {
			WF_Lem_inside wf = new WF_Lem_inside(
					db.getInt("WFKEY"), 
					db.getString("WFNAME"),
					new Lemma(
							db.getInt("WFBASEKEY"), 
							db.getString("BNAME"), 
							db.getString("BLABEL")));
			arr.add(wf);
		}
		return arr;		
	} 

	/**
	 * Every node with this name, whether or not it has a word form.
	 */
	public ArrayList<Lem_Node> getNodes(String name) {
		ArrayList<Lem_Node> nodes = Lists.newArrayList();
		
		db.querySQL("SELECT * FROM lem_nodes WHERE name = '" + DatabaseFunc.code(name) + "';");
		while(db.next()) {
			Lem_Node node = new Lem_Node(db.getKey(), db.getInt("wf"), db.getName(), db.getInt("alternatives"));
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * Перенос всех связей (как стимула и как реакции) из первой вершины во вторую
	 * @param sourceNode
	 * @param destNode
	 * @throws SQLException
	 */
	private void moveCons(int sourceNode, int destNode) throws SQLException {
		// Points both ends at destNode. A connection from sourceNode to itself becomes a
		// self-connection of destNode.
		db.execSQL("UPDATE lem_net SET stim = " + String.valueOf(destNode) + " WHERE stim = " + String.valueOf(sourceNode));
		db.execSQL("UPDATE lem_net SET reak = " + String.valueOf(destNode) + " WHERE reak = " + String.valueOf(sourceNode));
	}

	/**
	 * Разбиение вершины без словоформы на вершины для всех словоформ с тем же именем
	 * @param node
	 * @throws SQLException
	 */
	private void blowNode(Lem_Node node) throws SQLException {
		// Only nodes whose isWFDefined() returns false are split. Any other node is left alone.
		if(node.isWFDefined())
			return;

		ArrayList<Integer> wfs = getWFKeys(node.getName());

		ArrayList<Integer> blowNodes = Lists.newArrayList();
		// For each word form with the node's name, an existing node on that word form is reused.
		// If there is none, a new node with alternatives 1 is written through fixToDB.
		for(int wf : wfs) {
			int nodeKey = getNodeByWF(wf);
			if(nodeKey > 0)
				blowNodes.add(nodeKey);
			else {
				Lem_Node newNode = new Lem_Node(-1, wf, node.getName(), 1);
				newNode.fixToDB(db);
				blowNodes.add(newNode.getKey());
			}
		}
		// ------- перемещение связей в самую первую вершину
		if(blowNodes.size() > 0)
			moveCons(node.getKey(), blowNodes.get(0));
		// Runs after the connections have moved to the first node in blowNodes. When no word form
		// has this name, nothing moves, and this call deletes the node together with its
		// connections.
		deleteLemNode(node.getKey(), true);
	}

	/**
	 * Splits every node named wf that has no defined word form. The node list is loaded once,
	 * before any split changes lem_nodes.
	 */
	public void divideNodeIfUndefined(String wf, Lemma lemma) throws SQLException {
		ArrayList<Lem_Node> nodes = getNodes(wf);
		for(Lem_Node node : nodes) {
			if(!node.isWFDefined())
				blowNode(node);
		}
	}
}
