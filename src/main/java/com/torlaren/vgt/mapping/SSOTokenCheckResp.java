/*
 * Declares no fields, so an instance carries no data from a reply.
 */
package com.torlaren.vgt.mapping;

public class SSOTokenCheckResp {

}
