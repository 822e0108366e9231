package com.dratalor.bexdi.rpc;

/**
 * A JSON-RPC call failed: the server answered with an error member, or the call could not be
 * made or read.
 */
public class JSONRPCException extends Exception {

    public JSONRPCException(String aMessage) {
        super(aMessage);
    }

    public JSONRPCException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
