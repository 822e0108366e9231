package com.dratalor.bexdi.rpc;

/**
 * Class Definition Parameters
 */
public class JSONRPCParams {
    /**
     * Define the JSON-RPC version to use
     */
    public enum Versions {
        VERSION_1, VERSION_2
    }
}
