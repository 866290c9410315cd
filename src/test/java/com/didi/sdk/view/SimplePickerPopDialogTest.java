package com.didi.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.didi.sdk.base.privatelib.R;
import com.didi.sdk.view.wheel.Wheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimplePickerPopDialogTest {

    @Test
    public void draggingTheWheelPicksAnItemAndConfirmHandsItOn() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> events = new ArrayList<>();
        SimplePickerPopDialog dialog = SimplePickerPopDialog.newInstance(Arrays.asList("Beijing", "Shanghai", "Shenzhen"),
                "City", new SimplePickerPopDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        events.add("selected " + index);
                    }

                    @Override
                    public void onConfirmed(int index) {
                        events.add("confirmed " + index);
                    }

                    @Override
                    public void onCanceled() {
                        events.add("canceled");
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        Wheel wheel = dialog.getPicker();
        wheel.layout(0, 0, 500, 500);
        drag(wheel, 300, 100);
        root.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("selected 1", "selected 2", "confirmed 2"), events);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("picker"));
    }

    /** Drags a finger from y0 to y1 (a 500 px wheel shows 100 px rows). */
    private static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 250, y1, 0));
    }
}
