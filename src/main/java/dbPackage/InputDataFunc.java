/*
 * Loads every row of the nodes table through the shared DatabaseFunc cursor into a map keyed by
 * node key; for duplicate keys the last row wins.
 */
package dbPackage;

import com.google.common.collect.Maps;

import java.util.HashMap;

import ralraDex.Node;

public class InputDataFunc {

    private DatabaseFunc db;

    public InputDataFunc(DatabaseFunc db)
    {
        this.db = db;
    }

    public HashMap<Integer, Node> getNodes()
    {
        HashMap<Integer, Node> nodes = Maps.newHashMap();
        db.querySQL("SELECT * FROM nodes");
        while (db.next()) {
            Node node = new Node(db.getKey(), db.getName());
            nodes.put(node.getKey(), node);
        }
        return nodes;
    }
}
