/*
 * Wraps a modeling query together with the area filter it carries and a processed flag that
 * callers set.
 */
package modeling;

import ComplexModel.AreaFilter;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syletia.ModelingQuery;

/**
 * Информация по моделированию
 *
 */

@Deprecated
public class ModelingData {

    private static final Logger logger = LoggerFactory.getLogger(ModelingData.class);

    private final ModelingQuery modelingQuery;
    private final AreaFilter areaFilter;
    /**
     * Boxed flag that starts false; setProcessed accepts null, and isProcessed then returns null.
     */
    private Boolean processed = false; //уже использовалось

    public Boolean isProcessed() {
        return processed;
    }

    public void setProcessed(Boolean processed) {
        this.processed = processed;
    }

    private ModelingData(@NotNull ModelingQuery modelingQuery, @NotNull AreaFilter areaFilter) {
        this.modelingQuery = modelingQuery;
        this.areaFilter = areaFilter;
    }

    /**
     * Wraps the query with its own area filter.
     */
    public static ModelingData create(@NotNull ModelingQuery modelingQuery) {
        return new ModelingData(modelingQuery, modelingQuery.getFilter());
    }

    public AreaFilter getAreaFilter() {
        return areaFilter;
    }

    public ModelingQuery getQuery() {
        return modelingQuery;
    }
}
