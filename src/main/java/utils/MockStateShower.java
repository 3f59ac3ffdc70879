/*
 * Implements StateShower by writing both kinds of message to the SLF4J logger at info level,
 * prefixed "Log:" or "Status:".
 */
package utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockStateShower implements StateShower{

    private static final Logger logger = LoggerFactory.getLogger(MockStateShower.class);
    
    @Override
    public void addMsg(String msg) {
        logger.info("Log:"+msg);
    }

    @Override
    public void setMsg(String msg) {
        logger.info("Status:"+msg);
    }
}
