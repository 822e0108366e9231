/*
 * A single callback handing the implementer a search text.
 */
package com.dratalor.bexdi.util;

public interface ISearchData {
    void onSearch(String aText);
}
