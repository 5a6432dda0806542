/*
 * Checks that the blacklist screen lists the installed apps and stores the app a user taps in the
 * database's locked-app table. The store only shows up after the activity is paused, so every
 * check of the stored rows follows a pause. Utils.isExceptionApp then reports the stored package.
 * A second visit shows the full list again, with the stored app checked at position 2. Pausing
 * without changes keeps the row, and tapping the checked row removes it.
 */
package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.db.AppItem;
import vn.tb.th.virtualhome.db.DataBase;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {
    private final Context app = Device.app();

    @Before
    public void setUp() {
        // AsyncTasks run directly on the calling thread, so any list loading the activity does in
        // the background has finished before the test reads the adapter.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // The first test counts three rows right after start, so this set of installed apps is
        // what fixes that number.
        Device.installPickerApps();
    }

    private ListView list(ActivityController<BlacklistActivity> controller) {
        // Runs pending main-looper work first, so adapter updates posted during start or resume
        // are in the list before it is read.
        Device.idle();
        return controller.get().findViewById(R.id.addListNumber);
    }

    /**
     * Asks the adapter for a fresh row view with no view to reuse, so the checkbox state comes
     * from the adapter's data for that position and not from a recycled row.
     */
    private boolean checked(ListView list, int position) {
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.check)).isChecked();
    }

    /**
     * Reads the stored rows back as package names, the same table that a later visit to the screen
     * sees.
     */
    private ArrayList<String> stored() {
        ArrayList<String> packages = new ArrayList<>();
        for (AppItem item : new DataBase(app).getLockedApp()) {
            packages.add(item.getPackageName());
        }
        return packages;
    }

    @Test
    public void storesTheAppTappedAfterASearchAndShowsItCheckedAgain() throws InterruptedException {
        ActivityController<BlacklistActivity> controller = Robolectric.buildActivity(BlacklistActivity.class).setup();
        ListView list = list(controller);
        assertEquals(3, list.getAdapter().getCount());
        // The search for "zalo" must leave exactly one row, so position 0 below is that app.
        AppActivityTest.search((Toolbar) controller.get().findViewById(R.id.toolbar), list, "zalo", 1);
        shadowOf(list).performItemClick(0);
        assertTrue(checked(list, 0));
        // The tapped choice only reaches the database on pause, which is why the store is checked
        // after this call and not straight after the click.
        controller.pause();
        assertEquals(java.util.List.of("com.zing.zalo"), stored());
        assertTrue(Utils.isExceptionApp(app, "com.zing.zalo"));

        // A visit without changes keeps the stored app; a tap on it removes it.
        controller = Robolectric.buildActivity(BlacklistActivity.class).setup();
        list = list(controller);
        assertFalse(checked(list, 0));
        assertTrue(checked(list, 2));
        // A pause and resume with no taps must leave the stored row alone.
        controller.pause().resume();
        list = list(controller);
        assertEquals(java.util.List.of("com.zing.zalo"), stored());
        shadowOf(list).performItemClick(2);
        controller.pause();
        assertTrue(stored().isEmpty());
    }
}
