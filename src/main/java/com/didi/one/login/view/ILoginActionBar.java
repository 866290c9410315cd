package com.didi.one.login.view;

/**
 * A bar with a left button, a centre title and a right button.
 */
public interface ILoginActionBar {
    void setTitle(String title, int color);

    void configLeftButton(int iconId, String txt);

    void configLeftButton(boolean enable);

    void configLeftButton(int iconId);

    void configRightButton(int iconId, String txt);

    void configRightButton(boolean enable);

    void configRightButton(int iconId);
}
