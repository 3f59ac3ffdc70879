package dbPackage;

/**
 * A source of named SQL fragments, looked up by element type and identifier.
 */
public interface SQLSnippetReader {
    /**
     * Возвращает необходимый участок кода (по идентификатору)
     */
    public String getSection(ContentDBFunc.DBElementType type, String sectionID);
}
