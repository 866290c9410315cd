/*
 * Holds an Integer badge together with the payload and title strings.
 */
package com.torlaren.vgt.mapping;

public class CurrentMsgsResp {
    public Integer badge;
    public String payload;
    public String title;
}
