// A small stand-in for the android-xmlrpc client, written for this project.
package org.xmlrpc.android;

/**
 * A fault answered by the server: the faultString becomes the message.
 */
public class XMLRPCFault extends XMLRPCException {
    private static final long serialVersionUID = 1L;

    private final int faultCode;

    public XMLRPCFault(String faultString, int faultCode) {
        super(faultString);
        this.faultCode = faultCode;
    }

    public int getFaultCode() {
        return faultCode;
    }
}
