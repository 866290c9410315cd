/*
 * Shows the action menu anchored to a view in a plain activity and checks that tapping its refresh
 * item dismisses it.
 */
package com.didichuxing.supervise.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.didichuxing.supervise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuTest {

    @Test
    public void refreshClosesTheMenu() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View anchor = new View(activity);
        // The anchor is placed in the activity's content so the popup has an attached view to show
        // against.
        activity.setContentView(anchor, new FrameLayout.LayoutParams(100, 100));

        ActionMenu menu = new ActionMenu(activity);
        menu.showPopupWindow(anchor);
        assertTrue(menu.isShowing());

        menu.getContentView().findViewById(R.id.refresh).performClick();
        assertFalse(menu.isShowing());
    }
}
