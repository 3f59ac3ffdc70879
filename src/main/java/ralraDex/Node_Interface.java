package ralraDex;

/**
 * Minimal node view: an internal key and the wordform text.
 */
public interface Node_Interface {
    public int getKey();  //внутренний ключ  
    public String getName();  // wordform    
}
