package com.didichuxing.supervise.fragment;

/**
 * What the pages may ask of the main screen (registered as extension "extension_key_biz").
 */
public interface IActivity {
    void initNavigation();

    void setTaskBadge(int num);

    void refreshNavigation();

    void hideTitleBar();

    void hideNavigationBar();

    void showTitleBar();

    void showNavigationBar();
}
