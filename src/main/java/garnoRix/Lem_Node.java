/*
 * Models one row of the lem_nodes table, a key, an optional word-form reference and a name, and
 * writes it to or looks it up in the database through DatabaseFunc. A key of -1 marks a node not
 * yet stored. fixToDB reuses an existing row with the same name and wf, or inserts one and takes
 * the key the database returns. dangerFixToDB inserts with the node's own key without looking
 * first.
 */
package garnoRix;

import dbPackage.DatabaseFunc;

import java.sql.SQLException;

public class Lem_Node {
	public enum Lem_Node_Distinction{
		NO_WF,
		SINGLE_WF,
		MANY_WF,
		ALL
	}
	/**
	 * A node without a word form has wf NULL in lem_nodes, read as 0 (or given as null).
	 */
	public Lem_Node(int key, Integer wf, String name, int alternatives) {
		this.key = key;
		this.wf = wf;
		this.name = name;
		this.alternatives = alternatives;
	}
	
	public int getAlternatives() {
		return alternatives;
	}
	
	/**
	 * The copy carries all four fields, key included, so it refers to the same database row as the
	 * original.
	 */
	public Lem_Node getCopy() {
		Lem_Node copy = new Lem_Node(key, wf, name, alternatives);
		return copy;
	}
	
	/**
	 * A word form counts as present only for a positive value, so both null and 0 mean no word
	 * form.
	 */
	public boolean isWFDefined() {
		return wf != null && wf > 0;
	}
	
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getName() {
		// Replaces a null name with an empty string in the field itself, so later reads see "" as
		// well.
		if(name == null)
			name = new String();
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getWF() {
		return wf;
	}
	public void setWfKey(Integer wfKey) {
		this.wf = wfKey;
	}
	
	/**
	 * Counts rows with this name and wf, narrowed to this key when key is not -1; returns -1 if
	 * the query yields no row.
	 */
	public int getSuchCount(DatabaseFunc db) {
		int res = -1;
		String sql;
		sql = "SELECT COUNT(*) AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(name) + '\'';
		if(key != -1)
			sql += " AND key = " + key;
		sql += " AND wf = " + wf;
		db.querySQL(sql);
		if(db.next())
			res = db.getInt("cnt");
		return res;
	}

	// проверка на существование узла в БД. Узлы проверяются на совпадение только по имени и wf
	public boolean isThisExist(DatabaseFunc db) {
		// A node with key -1 is reported as absent here without querying; fixToDB then looks such
		// nodes up through getDBKey.
		boolean res = false;
		if(key != -1) {
			String sql = "SELECT COUNT(*) AS cnt FROM lem_nodes WHERE name = '" + DatabaseFunc.code(name) + "'" + " AND wf = " + wf;
			db.querySQL(sql);
			if(db.next() && db.getInt("cnt") > 0) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Returns the key of the first row matching wf and name, or -1 when there is none.
	 */
	private int getDBKey(DatabaseFunc db) {
		db.querySQL("SELECT key FROM lem_nodes WHERE wf =" + wf + " AND name = '" + DatabaseFunc.code(name) + "';");
		int dbKey = -1;
		if(db.next()) {
			dbKey = db.getKey();
		}
		return dbKey;
	}
	
	// Занесение в БД без выяснения факта существования записи
	public boolean dangerFixToDB(DatabaseFunc db) throws SQLException {
		// A node without a key is refused and nothing is written; otherwise a row with this key is
		// inserted, and sync_sequence is called after this explicit-key insert.
		boolean res = false;
		if(key == -1)
			res = false;
		else {
			db.execSQL("INSERT INTO lem_nodes(key, wf, name)VALUES(" + key + "," + wf + "," + "'" + DatabaseFunc.code(name) + "')");
			db.execSQL("SELECT sync_sequence('lem_nodes','key');");
			res = true;
		}
		return res;
	}

	// занесение в БД с проверкой наличия записи с таким же именем и wf
	public boolean fixToDB(DatabaseFunc db) throws SQLException {
		// Three paths lead to success: a matching row already exists; the key was -1 and is taken
		// from a matching row or from the new row's RETURNING key; or a row is inserted with the
		// node's own key. For example, key -1 with no match runs the INSERT, and if it returns key
		// 57 the node now holds 57.
		boolean res = false;
		if(isThisExist(db))
			res = true;
		else {
			if(key == -1) {
				int dbKey = getDBKey(db);		
				if(dbKey == -1) {
					db.querySQL("INSERT INTO lem_nodes(wf, name)VALUES(" + wf + "," + "'" + DatabaseFunc.code(name) + "') RETURNING key;");
					if(db.next())
						key = db.getKey();
				} else
					key = dbKey;//в БД нашелся точно такой же узел
				if(key != -1)
					res = true;
			} else { 
				db.execSQL("INSERT INTO lem_nodes(key, wf, name)VALUES(" + key + "," + wf + "," + "'" + DatabaseFunc.code(name) + "');");
				db.execSQL("SELECT sync_sequence('lem_nodes','key');");
				res = true;
			}
		}
		// After any path the key must be positive. If a new insert returned no row, key stays -1
		// and the method throws instead of returning false.
		if(key <= 0)
			throw new IllegalStateException("Ошибка при создании узла lem_nodes");
		return res;
	}

	private int key;
	private Integer wf;
	private String name;
	private int alternatives;
}
