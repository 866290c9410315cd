/*
 * Hosts a web page: the layout supplies a container, and onCreate adds a new H5Fragment to it,
 * passing on the URL from the starting intent.
 */
package com.didichuxing.supervise.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.torlaren.webload.H5Fragment;
import com.didichuxing.supervise.R;

public class WebviewActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);

        Intent intent = getIntent();
        Bundle extras = new Bundle();
        // Renames the caller's "lawUrl" extra to the "url" argument key; if that extra is missing,
        // null is passed on.
        extras.putString("url", intent.getStringExtra("lawUrl"));
        extras.putInt("from", 1);
        H5Fragment fragment = new H5Fragment();
        fragment.setArguments(extras);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.webview_fragment_container, fragment);
        ft.commit();
    }
}
