/*
 * WeChat share card: title, icon image URL, description and link URL.
 */
package com.didichuxing.supervise.share;

public class ModelShareWX  {

    public String title;
    public String icon;
    public String desc;
    public String url;
}
