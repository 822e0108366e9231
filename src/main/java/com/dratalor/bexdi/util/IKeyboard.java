/*
 * A single callback with no arguments and no result.
 */
package com.dratalor.bexdi.util;

public interface IKeyboard {
    void onKeyboard();
}
