/*
 * Result of the city lookup. errno starts at -1 and area at 0 until assigned.
 */
package com.torlaren.vgt.mapping;

public class QueryCityIdResp {
    public int errno = -1;
    public String errmsg;
    public int area;
}
