/*
 * A single callback passing a boolean state and two int ids.
 */
package com.dratalor.bexdi.util;

public interface IEnableItemMenu {
    void onEnableItemMenu(boolean aState, int aId, int aActionMenuItem);
}
