/*
 * Plain holder for an int reset value, content text and two button labels.
 */
package com.didichuxing.supervise.webload.model;

public class ResetBackModel {
    public int reset;
    public String cancelButtonContent;
    public String okButtonContent;
    public String content;


}
