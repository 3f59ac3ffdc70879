/*
 * Dialog base that carries a database access object for subclasses. freeResources closes its
 * connection when one was given.
 */
package utils;

import dbPackage.ContentDBFunc;

import java.awt.Frame;

import javax.swing.JDialog;

public class CdbDialog extends JDialog {

    protected final ContentDBFunc cdb;

    public CdbDialog(Frame parent, boolean modal, ContentDBFunc cdb) {
        super(parent, modal);
        this.cdb = cdb;
    }

    public void freeResources() {
        if (cdb != null) {
            cdb.closeConnection();
        }
    }
}
