/*
 * Declares a setter for the runner class name, which KMListFragmentLocal loads by reflection.
 */
package com.lanvitro.core.interfaces;

public interface IRunner {
    void setClassNameRunner(String aRunner);
}
