/*
 * Holds userId as a general Number, plus an Integer userRoleId and an Integer undoneTaskNum.
 */
package com.torlaren.vgt.mapping;

public class UnfinishedNumResp {
    public Number userId;
    public Integer userRoleId;
    public Integer undoneTaskNum;
}
