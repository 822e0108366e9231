/*
 * Declares an empty class with no fields or methods.
 */
package com.dratalor.bexdi.activity;

public class DratalorSetting {

}
