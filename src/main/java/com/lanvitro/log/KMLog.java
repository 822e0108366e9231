package com.lanvitro.log;

/**
 * Static log front that hands each message to the installed node.
 */
public class KMLog {
    private static KMLogWrapper _logNode;

    public static void setLogNode(KMLogWrapper aNode) {
        _logNode = aNode;
    }

    public static void i(String aTag, String aMessage) {
        if (_logNode != null) _logNode.println(android.util.Log.INFO, aTag, aMessage);
    }

    public static void e(String aTag, String aMessage) {
        if (_logNode != null) _logNode.println(android.util.Log.ERROR, aTag, aMessage);
    }
}
