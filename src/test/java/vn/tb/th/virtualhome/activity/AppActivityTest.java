package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.db.AppItem;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Context app = Device.app();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        Device.installPickerApps();
    }

    static String label(ListView list, int position) {
        return ((AppItem) list.getAdapter().getItem(position)).getAppLabel();
    }

    static void search(Toolbar toolbar, final ListView list, String query, final int expected) throws InterruptedException {
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        ((TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text)).setText(query);
        Device.waitFor(() -> list.getAdapter().getCount() == expected);
        assertEquals(query, expected, list.getAdapter().getCount());
    }

    @Test
    public void listsFiltersAndStoresThePickedAppForTheSwipe() throws InterruptedException {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class,
                new Intent(app, AppActivity.class).putExtra("from", 1)).setup().get();
        Device.idle();
        ListView list = activity.findViewById(R.id.addListNumber);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bản đồ", label(list, 0));
        assertEquals("Zalo", label(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        search(toolbar, list, "do", 1);
        search(toolbar, list, "x", 0);
        search(toolbar, list, "", 3);
        search(toolbar, list, "ban", 1);
        shadowOf(list).performItemClick(0);
        assertEquals("com.android.maps", Utils.getData(app, "SWIPE_UP_APP", ""));
        assertEquals(7, Utils.getSwipeUp(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storesThePickedAppForTheTouch() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        Device.idle();
        shadowOf((ListView) activity.findViewById(R.id.addListNumber)).performItemClick(2);
        assertEquals("com.zing.zalo", Utils.getData(app, "TOUCH_APP", ""));
        assertEquals(7, Utils.getTouch(app));
        assertEquals(0, Utils.getSwipeUp(app));
    }
}
