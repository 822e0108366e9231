/*
 * Holds an int type and a String title, with no methods acting on them.
 */
package com.lanvitro.core.permission;

public class KMPermission {
    int mType;
    String mTitle;
}
