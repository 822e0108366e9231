/*
 * A single callback passing an Integer type code and string values.
 */
package com.dratalor.bexdi.util;

import java.util.HashMap;

public interface IChangeFragment {
    void onChangeFragment(Integer aTypeFragment, HashMap<String, String> aValues);
}
