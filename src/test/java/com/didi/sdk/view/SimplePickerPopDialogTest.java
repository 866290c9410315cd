/*
 * Drives the picker dialog inside a Robolectric activity and records each listener callback as a
 * string, so the tests can compare the exact order of selection and confirmation events. The first
 * test lays out the wheel, drags it and confirms. The second recreates the activity and checks
 * that the restored dialog still has its title and a working listener. After each show or click,
 * the main looper is idled so that the fragment transactions and click handling run before the
 * assertions read their effects.
 */
package com.didi.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.didi.sdk.base.privatelib.R;
import com.didi.sdk.view.wheel.Wheel;
import com.didichuxing.supervise.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
                "City", recorder(events));
        dialog.show(activity.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        Wheel wheel = dialog.getPicker();
        // Gives the wheel a fixed 500 px square, so the drag's pixel distances map to known rows.
        wheel.layout(0, 0, 500, 500);
        // a 500 px wheel shows 100 px rows
        AppTest.drag(wheel, 250, 300, 250, 100);
        // The confirm button lives in the dialog's own view, not in the wheel.
        root.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The drag goes from y=300 to y=100 in three touch events. The middle move at y=200 is one
        // 100 px row up and reports index 1. The final move at y=100 is two rows up and reports
        // index 2. Confirm then hands on the last selected index, 2.
        assertEquals(Arrays.asList("selected 1", "selected 2", "confirmed 2"), events);
        // Confirming is expected to dismiss the dialog, so its tag no longer finds a fragment.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("picker"));
    }

    @Test
    public void aRecreatedScreenKeepsThePickersItemsTitleAndListener() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<String> events = new ArrayList<>();
        SimplePickerPopDialog.newInstance(Arrays.asList("Beijing", "Shanghai"), "City", recorder(events))
                .show(screen.get().getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating destroys the activity and rebuilds it from saved state, so the dialog found
        // afterwards is a restored instance rather than the one shown above.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        SimplePickerPopDialog dialog = (SimplePickerPopDialog) screen.get().getSupportFragmentManager()
                .findFragmentByTag("picker");
        assertEquals("City", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        dialog.getView().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was dragged, so there is no "selected" event, and confirm reports the starting
        // index 0. The event lands in the same list, so the restored dialog must still reach the
        // original listener.
        assertEquals(Arrays.asList("confirmed 0"), events);
    }

    /**
     * Turns each callback into a line such as "selected 1" in the shared list, so one assertion
     * checks both the order and the indices.
     */
    private static SimplePickerPopDialog.OnItemSelectListener recorder(final List<String> events) {
        return new SimplePickerPopDialog.OnItemSelectListener() {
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
        };
    }
}
