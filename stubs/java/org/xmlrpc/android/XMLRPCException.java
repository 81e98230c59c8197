// A small stand-in for the android-xmlrpc client, written for this project.
package org.xmlrpc.android;

/**
 * A failed XML-RPC call. Transport and parse failures carry the original exception as their cause.
 */
public class XMLRPCException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLRPCException(String message) {
        super(message);
    }

    public XMLRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
