/*
 * Mutable bean holding one share's payload in public fields. AlipayBase.getRequest chooses the
 * media type from which of these fields are non-empty. clone makes a shallow copy through
 * Object.clone. Because every field is a String or an int, reassigning a field on the copy leaves
 * the original untouched.
 */
package com.garmetro.onesharesdk.module;

import android.support.annotation.DrawableRes;

/**
 * 分享所需参数的Bean
 * 为了区分各个分享平台的要求，分享哪项则必须设置哪项的值
 */
public class OneKeyShareInfo implements Cloneable {
    /**
     * title, content, phone and smsMessage default to "", while url, imageUrl and imagePath
     * default to null. TextUtils.isEmpty treats both as empty.
     */
    public String title = "";
    public String content = "";
    public String url;
    public String imageUrl;
    public String imagePath;

    /**
     * 0 means no drawable; AlipayBase only decodes it when the value is not 0.
     */
    @DrawableRes
    public int drawableId;

    public String phone = "";
    public String smsMessage = "";

    /**
     * 复制一个新的OneKeyShareInfo对象，多一份拷贝
     */
    public Object clone() {
        OneKeyShareInfo copy = null;
        try {
            copy = (OneKeyShareInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Null only if super.clone threw, which the Cloneable declaration on this class is there
        // to avoid.
        return copy;
    }

    public String toString() {
        return (new StringBuilder())
                .append("OneKeyShareInfo{title='")
                .append(title)
                .append('\'')
                .append(", content='")
                .append(content)
                .append('\'')
                .append(", url='")
                .append(url)
                .append('\'')
                .append(", imageUrl='")
                .append(imageUrl)
                .append('\'')
                .append(", imagePath='")
                .append(imagePath)
                .append('\'')
                .append(", drawableId=")
                .append(drawableId)
                .append(", phone='")
                .append(phone)
                .append('\'')
                .append(", smsMessage='")
                .append(smsMessage)
                .append('\'')
                .append('}')
                .toString();
    }
}
