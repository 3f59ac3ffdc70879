/*
 * Keeps one DerivInternals either in memory or in an XML file. save writes it once, drops it from
 * memory and remembers the path, and read loads it back from that path. Every accessor throws
 * while data is null, so after save, flush or delete the store must be read again before use.
 */
package modeling;

import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.FileFuncs;

/**
 * Хранилище результатов деривации на диске
 *
 */
@Deprecated
public class DerivationPersistantStore {
    private static final Logger logger = LoggerFactory.getLogger(DerivationPersistantStore.class);

    public void delete() {
        data = null;
    }

    private DerivInternals data;
    private String path;

    public DerivationPersistantStore() {
        data = new DerivInternals();
        path = "";
    }

    public void setResults(CPoint root, ReachedUnits reached,
                           Set<CPoint> points, Multimap<Integer, ExecTrans> deriv) {
        data.saveResults(root, reached, points, deriv);
    }

    /**
     * Saved means save has recorded a non-empty file path.
     */
    public Boolean isSaved() {
        return path != null && !path.isEmpty();
    }

    /**
     * A store can be saved only once; a second call throws even after the data was read back.
     */
    public void save(String path) throws Exception {
        if (isSaved()) {
            throw new Exception("Derivation data was previously stored:" + this.path);
        }
        // data and path change only after serialization returns, so a failed write leaves the
        // store in memory and unsaved.
        FileFuncs.serializeToXML(data, new File(path), "", FileFuncs.EncType.UTF8);
        data = null;
        this.path = path;
        logger.info("Derivation data serialized to " + path);
    }

    public void flush() {
        data = null;
    }

    public Boolean isInMemory() {
        return data != null;
    }

    public void read() throws IOException, ClassNotFoundException, Exception {
        data = (DerivInternals) FileFuncs.deserializeFromXML(new File(path));
        logger.info("Derivation data deserialized from " + path);
    }

    public Multimap<Integer, ExecTrans> getDeriv() {
        // data is null after save, flush or delete, and every getter and setter then throws the
        // same RuntimeException.
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        return data.getDeriv();
    }

    public void setDeriv(Multimap<Integer, ExecTrans> deriv) {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        data.setDeriv(deriv);
    }

    public Map<Integer, CPoint> getPoints() {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        return data.getPoints();
    }

    public void setPoints(Collection<CPoint> pts) {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        data.setPoints(pts);
    }

    public ReachedUnits getReached() {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        return data.getReached();
    }

    public void setReached(ReachedUnits reached) {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        data.setReached(reached);
    }

    public CPoint getRoot() {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        return data.getRoot();
    }

    public void setRoot(CPoint root) {
        if (!isInMemory()) {
            throw new RuntimeException("Reached is serialized");
        }
        data.setRoot(root);
    }
}
