/*
 * Declares setters for search text, table name and column name, passed on before each refresh.
 */
package com.lanvitro.core.interfaces;

public interface ISearch {
    void setSearch(String aTextSearch);
    void setTableName(String aTableName);
    void setColumnName(String aColumnName);
}
