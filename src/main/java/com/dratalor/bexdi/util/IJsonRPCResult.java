package com.dratalor.bexdi.util;

/**
 * Receives a JSON-RPC task's reply text, or its error text.
 */
public interface IJsonRPCResult {
    void resultJsonRPC(String aResult, Integer aId);

    void resultJsonRPCError(String aResult, Integer aId);
}
