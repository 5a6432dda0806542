/*
 * Checks the locked-app table. Rows come back ordered by label with a case-sensitive comparison,
 * and package lookup is case-sensitive too. Deletion matches on the row id, which only items read
 * back from the table carry.
 */
package vn.tb.th.virtualhome.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import vn.tb.th.virtualhome.Device;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Test
    public void keepsLockedAppsSortedByLabelAndDeletesByIdOnly() {
        DataBase db = new DataBase(Device.app());
        assertTrue(db.insert(new AppItem("b", "com.b")));
        assertTrue(db.insert(new AppItem("a", "com.a")));
        assertTrue(db.insert(new AppItem("Z", "com.z")));
        ArrayList<AppItem> apps = db.getLockedApp();
        // Case-sensitive order puts "Z" before "a" and "b", because capital letters sort before
        // lowercase ones.
        assertEquals("Z", apps.get(0).getAppLabel());
        assertEquals("a", apps.get(1).getAppLabel());
        assertEquals("b", apps.get(2).getAppLabel());
        assertTrue(db.isItemExisted("com.a"));
        // Only the exact stored spelling "com.a" is found.
        assertFalse(db.isItemExisted("com.A"));

        // An item that was never read from the table has id 0 and matches no row.
        db.deleteItem(new AppItem("a", "com.a"));
        assertTrue(db.isItemExisted("com.a"));
        // This item was read from the table, so it carries its row id and the delete removes one
        // row, leaving 2.
        db.deleteItem(apps.get(1));
        assertFalse(db.isItemExisted("com.a"));
        assertEquals(2, db.getLockedApp().size());
    }
}
