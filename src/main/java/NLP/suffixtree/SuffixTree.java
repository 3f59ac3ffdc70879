package NLP.suffixtree;

import NLP.AmtDictionary;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.CollectionUtils;
import utils.TwoLevelMap;

/**
 * Represents a Suffix Tree, which is built using a
 * compressed trie. Implementation of the suffix tree construction algorithm
 * by Esko Ukkonen.
 *
 */
public class SuffixTree {
    private static final Logger logger = LoggerFactory.getLogger(SuffixTree.class);
    // Edges of the tre, stored by the order: key1 -> key2 -> ed.
    // Key1 - first node of the edge, key2 - the first symbol of the edge.
    private TwoLevelMap<Edge> edges;
    /**
     * Holds every node, including leaves; the root is key 0.
     */
    private Map<Integer, Node> nodes;  // Nodes by thy key
    private List<Integer> source;      // Source symbol sequence
    private AmtDictionary dict;
    private NodesFactory nodesFact;
    private boolean out = false;

    public int getNodesCount() {
        return nodes.size();
    }

    public Node getNode(Integer key) {
        return nodes.get(key);
    }

    /**
     * Returns a new empty map when the node has no edges. Otherwise it returns the stored map
     * itself, not a copy.
     */
    public Map<Integer,Edge> getEdges(Integer startNode) {
        Map<Integer,Edge> res = edges.get(startNode);
        if (res == null) {
            return Maps.newHashMap();
        } else {
            return res;
        }
    }

    public int getSourceSize() {
        return source.size();
    }

    public Integer getSource(int index) {
        return source.get(index);
    }

    public List<Integer> getSource() {
        return source;
    }

    /**
     * Creates a new suffix three, using a sequence of tokens.
     * Each token should be converted in an integer number by means of dictionary.
     * */
    public SuffixTree(List<Integer> seq, AmtDictionary dict) {
        // The source is copied, so later changes to seq do not affect the tree.
        this.source = Lists.newArrayList(seq);
        if (logger.isDebugEnabled() && out) {
            logger.debug("Sufix Tree for: {}",dict.getNames(seq));
        }
        this.dict = dict;
        this.edges = new TwoLevelMap<Edge>();
        this.nodes = Maps.newHashMap();
        this.nodesFact = new NodesFactory();
        Node root = this.nodesFact.newRoot();
        this.nodes.put(root.getInstanceKey(), root);
        // The active point starts at the root with an empty span (last before first), so it is
        // explicit.
        Suffix active = new Suffix(0, 0, -1);

        // Each iteration adds one symbol. The whole source is known up front, so leaf edges can
        // end at source.size() - 1 at once.
        for (int i = 0; i < seq.size(); i++) {
            if (out) {
                logger.debug("add prefix: active = {}, suffix_last_char = {}", active.toString(), i);
            }
            addPrefix(active, i);
        }
        // Mark suffix positions
        for (int pos = 0; pos < seq.size(); pos++) {
            markSufPosition(root.getInstanceKey(),pos, pos);
        }

    }
    // Recursively marks the suffix starting at sufPos on every node along its path.
    private void markSufPosition(int node, int sufPos, int currentIndex) {
        // Every suffix is a path from the root, so a missing edge means the tree is inconsistent.
        // Recursion depth equals the number of edges on the path.
        Edge edge = edges.get(node,source.get(currentIndex));
        if (edge == null) {
            throw new IllegalStateException(
                    "No edge for suffix. Node: " + node + ", source index:" + currentIndex);
        }
        nodes.get(edge.end_node).sufPositions.add(sufPos);
        // When the suffix ends inside or at the end of this edge, only this edge's end node is
        // marked.
        if (edge.size() < source.size() - currentIndex )
            markSufPosition(edge.end_node,sufPos, currentIndex + edge.size());
    }

    public String seqName(int key) {
        return dict.getName(source.get(key));
    }

    /** Prints nodes of the suffix tree. */
    public void print_nodes(PrintStream out) {
        out.println("Nodes:");
        for (Node node : nodes.values()) {
            out.println(node);
        }
    }

    /** Prints edges of the suffix tree.*/
    public void print_edges(PrintStream out) {
        out.println("Edges:");
        int current_n = source.size() - 1;
        for (Edge s : edges.getAll()) {
            Node node = nodes.get(s.end_node);
            int sufNode = -1;
            if (node !=null)
                sufNode = nodes.get(s.end_node).suffix_node;
            out.print("Start node:" + s.start_node + " " +
                    "\tEnd node:" + nodes.get(s.end_node) + " " +
                    "\tSuf:" + sufNode + " " +
                    "\tFirst_idx:" + s.first_index + " " +
                    "\tLast_idx:" + s.last_index + " " +
                    "\t");
            int top; // the newest opened letter
            // This keeps printing within the source bounds.
            if (current_n > s.last_index)
                top = s.last_index;
            else
                top = current_n;
            for (int l = s.first_index; l <= top; l++) {
                out.print(dict.getName(source.get(l)));
            }
            out.print("\tSuffix positions: "
                    + CollectionUtils.collectToString(nodes.get(s.end_node).sufPositions));
            out.println();
            out.flush();
        }
    }

    /**
     * Returns reference to an edge that starts from the node "node"
     * (and has the label nextSymbol), or null if no such edge exists.
     */
    public Edge find(int node, int nextSymbol) {
        return edges.get(node, nextSymbol);
    }

    /**
     * Returns start positions of the suffixes beginning with the pattern,
     * or an empty set if the pattern is not found.
     */
    public synchronized Set<Integer> search(List<Integer> pattern) {

        // Search starts at the root, key 0.
        int startNode = 0;
        int patternOffset = 0;

        while (patternOffset < pattern.size()) {
            Edge edge = edges.get(startNode, pattern.get(patternOffset));
            if (edge == null) break; // no such edge in tree

            boolean edgeInPattern = true;
            int edgeLength = edge.last_index - edge.first_index + 1; // edge label length
            for (int i = 0; i < edgeLength && patternOffset < pattern.size();
                 i++, patternOffset++) {
                if (!Objects.equals(pattern.get(patternOffset), source.get(edge.first_index + i))) { // mismatch
                    edgeInPattern = false;
                    break;
                }
            }
            if (!edgeInPattern) break; //pattern ends in "middle" of the edge

            // The pattern can run out at the end of an edge or partway along it. Either way, every
            // matching suffix passes through the edge's end node, so its positions are the answer.
            if (patternOffset == pattern.size()) {// Node end pattern.
                return nodes.get(edge.end_node).sufPositions;
            }

            startNode = edge.end_node;
        }

        return Sets.newHashSet();
    }

    /**  Proceeds one step in fill of the current suffix tree on the
     * next process step (adding to the suffix tree Tk the prefix Pk+1 of
     * the current literal ( k = 0, 1, ..., n - 1 ).
     * active - the active suffix of the current tree
     * suffix_last_char - the additional index
     */
    private void addPrefix(Suffix active,
                           Integer suffix_last_char) { // index of the character being added
        // -1 means no node is waiting for a suffix link in this call.
        int last_parent_node = -1;

        while (true) {
            int parent_node = active.origin_node;
            if (active.explicit()) { // if explicit reference to active node
                if (out) logger.debug("active explicit");
                // Explicit active point and the symbol already leaves it: the symbol is present,
                // so this step ends.
                Edge edge = find(active.origin_node, getSource(suffix_last_char));
                if (edge != null) { // if such edge exists
                    if (out) logger.debug("active.origin {} has descendant edge starting with test_char",
                                          active.origin_node, suffix_last_char);
                    last_parent_node = addLink_return_LastParent(last_parent_node, parent_node);
                    break; // Go out of loop.
                }
            } else {
                if (out) logger.debug("active implicit");
                //if implicit reference to active node
                Edge edge = find(active.origin_node, getSource(active.first_char_index));
                // This is the span length minus one. For example, a span of 4..5 gives shift 1, so
                // the symbol after it on the edge is at edge.first_index + 2.
                int shift = active.last_char_index - active.first_char_index;
                if (!Objects.equals(source.get(edge.first_index + shift + 1),
                    source.get(suffix_last_char))) { // if substring don't hooks...
                    if (out) logger.debug("Split edge: edge {}, active {}",edge,active);
                    // The split node becomes the parent of the new leaf.
                    parent_node = splitEdge(edge, active);
                    if (out) logger.debug("Parent node: {}", parent_node);
                } else {
                    if (out) logger.debug("implicit node's next char isn't prefix_end");
                    last_parent_node = addLink_return_LastParent(last_parent_node, parent_node);
                    break; // nothing to do if implicit_suffix.last_char = test_char
                }
            }
            // otherwise create new node and edge, than process
            Node node = nodesFact.newNode(-1);// create leaf node
            nodes.put(node.getInstanceKey(), node);

            // The leaf edge runs from the new symbol to the end of the source.
            Edge new_edge = new Edge(suffix_last_char, source.size() - 1,
                    parent_node, node.getInstanceKey()); // New edge from suffix_last_char to the end of source
            insert(new_edge); // create new leaf (edge)
            if (out) {
                logger.debug("New edge: {}",new_edge);
            }

            // Links the internal node handled in the previous iteration to the current parent.
            last_parent_node = addLink_return_LastParent(last_parent_node, parent_node);

            // The root has no suffix link, so the span is shortened by its first symbol instead.
            if (active.origin_node == 0) { // if active origin node is root
                active.first_char_index++;
                if (out) {
                    logger.debug("Active.first_char++: {}",active);
                }
            } else { // Suppose here, that every non root node has suffix link!!!
                // This assumes every non-root origin node already has a suffix link set.
                active.origin_node = nodes.get(active.origin_node).suffix_node;
                if (out) {
                    logger.debug("Go by suffix link, new active: {}",active);
                }
            }
            active.canonize(this); // find canonical node (activ pair)
        }
        // The span is extended to include the newly added symbol and then re-canonized.
        active.last_char_index++;
        active.canonize(this);
    }

    private int addLink_return_LastParent(int last_parent, int parent) {
        // The check skips both -1 (nothing pending) and the root (key 0), which keeps no link.
        if (last_parent > 0) nodes.get(last_parent).suffix_node = parent;
        return parent;
    }

    private void insert(Edge ed) {
        // Edges are keyed by start node and the first symbol of their label. An existing edge with
        // the same key is overwritten.
        edges.replace(ed.start_node, source.get(ed.first_index), ed);
    }

    /**
     * The key is computed from first_index, so this must be called before first_index changes.
     */
    private void remove(Edge ed) {
        edges.remove(ed.start_node, source.get(ed.first_index));
    }

/**
 * Edge splitting method.
 * Splits edge e = (v; v') in a new node z;
 * creates an edge (v; z) and reattaches the rest of e as z -> v'.
 * Returns the key of z.
 */
    private int splitEdge(Edge ed, Suffix s) {
        // The old key depends on the current first_index, so removal must happen before it is
        // moved.
        remove(ed);
        // This suffix link is a placeholder. Every exit from addPrefix calls
        // addLink_return_LastParent with this node pending, which overwrites it.
        Node node = nodesFact.newNode(s.origin_node);
        nodes.put(node.getInstanceKey(), node);

        // The upper part covers the active span. For example, ed.first_index 10 with span 3..4
        // gives a new edge 10..11, and the old edge then starts at 12.
        Edge new_edge = new Edge(ed.first_index, ed.first_index + s.last_char_index - s.first_char_index,
                s.origin_node, node.getInstanceKey());

        insert(new_edge);


        ed.first_index += s.last_char_index - s.first_char_index + 1;
        ed.start_node = new_edge.end_node;
        insert(ed);

        return new_edge.end_node;
    }
}
