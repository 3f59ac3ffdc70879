/*
 * Worker thread base that gives subclasses a fixed database access object.
 */
package utils;

import dbPackage.ContentDBFunc;

public abstract class CdbThread extends BaseThread {

    protected final ContentDBFunc cdb;

    public CdbThread(ContentDBFunc cdb) {
        this.cdb = cdb;
    }
}
