package com.torlaren.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

/** The smallest host of the page stack, until the app's own activity joins the build. */
public class TestMasterActivity extends MasterActivity {

    public static final int CONTAINER = 0x0f0f0f01;

    public String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
    }

    @Override
    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    protected int getFragmentContainer() {
        return CONTAINER;
    }
}
