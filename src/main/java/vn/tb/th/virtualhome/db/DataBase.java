/*
 * Keeps the user's chosen apps in one SQLite table through SQLiteOpenHelper, with an auto-numbered
 * id, a label and a package name per row. Each public method opens the database, does its work and
 * closes it again, so callers hold no connection between calls. Rows go in through insert, come
 * back sorted by label from getLockedApp, are looked up by package in isItemExisted and are
 * removed by id in deleteItem.
 */
package vn.tb.th.virtualhome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataBase extends SQLiteOpenHelper {
    private static final String TAG = "LOCK_DB";
    private static final String DATABASE_NAME = "HOME_DATABASE", TABLE_NAME_OWNER = "TABLE_NAME_OWNER";
    public static final String APP_LABEL = "APP_LABEL", APP_PACKAGE = "APP_PACKAGE", APP_ID = "id";
    private static final int DATABASE_VERSION = 1;
    /**
     * Ids are assigned by SQLite on insert, so an AppItem carries a real id only after it has been
     * read back from this table.
     */
    private static final String CREATE_TABLE_OWNER =
            "CREATE TABLE " + TABLE_NAME_OWNER + "( " +
                    APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    APP_LABEL + " TEXT" + ", " +
                    APP_PACKAGE + " TEXT)";

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_OWNER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored app and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_OWNER);
        onCreate(db);
    }

    /**
     * Writes only label and package; the new row id is not passed back to the caller. Any
     * exception thrown while opening or writing is turned into false.
     */
    public boolean insert(AppItem appItem) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(APP_LABEL, appItem.getAppLabel());
            contentValues.put(APP_PACKAGE, appItem.getPackageName());

            db.insert(TABLE_NAME_OWNER, null, contentValues);
            if (db != null) {
                db.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches on id alone, so the item must come from a read such as getLockedApp. An item built
     * with the two-argument constructor has id 0, and AUTOINCREMENT ids start at 1, so it matches
     * nothing.
     */
    public void deleteItem(AppItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DataBase.TABLE_NAME_OWNER, DataBase.APP_ID + " = ?",
                new String[]{String.valueOf(item.getId())});
        db.close();
    }
    
    /**
     * Loads every row and compares package names in Java instead of filtering in SQL. It returns
     * at the first match and closes the cursor and database on both exit paths. packageName must
     * be non-null because equals is called on it; an empty table gives false.
     */
    public boolean isItemExisted(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + DataBase.TABLE_NAME_OWNER, null);
        // On an empty result isAfterLast is already true, so the loop body never runs.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            AppItem c = new AppItem(res.getInt(res.getColumnIndex(DataBase.APP_ID)),
                    res.getString(res.getColumnIndex(DataBase.APP_LABEL)),
                    res.getString(res.getColumnIndex(DataBase.APP_PACKAGE)));
            if (packageName.equals(c.getPackageName())) {
            	res.close();
        		if (db != null) {
        			db.close();
        		}
                return true;
            }

            res.moveToNext();
        }
        res.close();
		if (db != null) {
			db.close();
		}
        return false;
    }
    
    public ArrayList<AppItem> getLockedApp() {
    	ArrayList<AppItem> array_list = new ArrayList<AppItem>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor res = db.rawQuery("select * from " + DataBase.TABLE_NAME_OWNER, null);
    	res.moveToFirst();
    	while (!res.isAfterLast()) {
    		AppItem appItem = new AppItem(res.getInt(res.getColumnIndex(DataBase.APP_ID)),
    				res.getString(res.getColumnIndex(DataBase.APP_LABEL)),
    				res.getString(res.getColumnIndex(DataBase.APP_PACKAGE)));

    		array_list.add(appItem);
    		res.moveToNext();
    	}
    	res.close();
		if (db != null) {
            db.close();
        }
    	// Labels must be non-null, since the comparator calls compareTo on them.
    	Collections.sort(array_list, new ContactItemComparator());

        return array_list;
    }
    
    /**
     * Uses plain String.compareTo, which is case-sensitive: "Zoom" sorts before "alarm" because
     * uppercase letters come first.
     */
    public static class ContactItemComparator implements Comparator<AppItem> {

        @Override
        public int compare(AppItem a, AppItem b) {
            return a.getAppLabel().compareTo(b.getAppLabel());
        }
    }
}
