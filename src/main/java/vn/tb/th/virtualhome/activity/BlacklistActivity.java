/*
 * Lists the device's launcher apps with a searchable, toggleable selection and saves the selected
 * apps as the locked apps in DataBase. Each resume reloads the list through GetListBG and builds a
 * new BlacklistAdapter, which starts from the stored locked apps; each pause replaces the stored
 * set with the adapter's selection. Selection is keyed by item id, the index in listSearch, so it
 * survives filtering, which only rewrites list in place through DataFilter. Because pause always
 * comes before the next resume, a trip to another screen saves the selection and then reloads it
 * from the database.
 */
package vn.tb.th.virtualhome.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.db.AppItem;
import vn.tb.th.virtualhome.db.BlacklistAdapter;
import vn.tb.th.virtualhome.db.DataBase;
import vn.tb.th.virtualhome.utils.ConvertString;
import vn.tb.th.virtualhome.utils.Utils;

public class BlacklistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, Filterable, View.OnClickListener {

    /**
     * Opened in onCreate and dropped in onDestroy; every database step checks it for null first.
     */
    private DataBase db;

    /**
     * Rows on screen, shared by reference with the adapter; refilled in place by filtering and by
     * loading.
     */
    private ArrayList<AppItem> list;

    private DataFilter dataFilter;

    private TextView searchText;

    /**
     * Full sorted list; each item's index here equals its id, which is what onPause relies on to
     * turn selected ids back into items.
     */
    private ArrayList<AppItem> listSearch = new ArrayList<>();

    private ConvertString mConvertString;

    private ListView listView;

    private ProgressBar progressBar;

    private BlacklistAdapter adapter;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the app picker layout, so the list, progress bar and ad view are found by the
        // same ids.
        setContentView(R.layout.activity_app);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = new ArrayList<>();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mConvertString = new ConvertString();

        listView = (ListView) findViewById(R.id.addListNumber);

        listView.setOnItemClickListener(this);

        db = new DataBase(this);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                if (!Utils.isPremium(BlacklistActivity.this)) {
                    if (mAdView != null) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow closes the screen here; other items go to the default handling.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after any onPause save, so the rebuilt adapter reflects what was just stored.
        new GetListBG().execute();
        if (mAdView != null){
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null){
            mAdView.pause();
        }
        // With no adapter the list never loaded, so the database is left as it was instead of
        // being cleared.
        if (adapter == null) {
            return;
        }
        SparseBooleanArray selected = adapter.getSelectedIds();

        // Replace the stored locked apps with the current selection
        if (db != null) {
            // Deletion runs before the null check on the selection, so a null selection leaves no
            // locked apps stored.
            for (AppItem appItem: db.getLockedApp()) {
                db.deleteItem(appItem);
            }
        }

        if (selected == null){
            return;
        }

        // Only keys whose value is true are inserted. Each key is an item id, i.e. its index in
        // the sorted full list, so the item is read from that list, not from the shown one.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            // Example: with full list A, B, C and keys 0 and 2 true, C is inserted first, then A.
            if (selected.valueAt(i)) {
                if (db != null) {
                    db.insert(listSearch.get(selected.keyAt(i)));
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (mAdView != null){
            mAdView.destroy();
        }
        if (db != null){
            db = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Same launcher query as the app picker: own package skipped, sorted by collator, ids
     * renumbered to the sorted index, null on any exception.
     */
    private ArrayList<AppItem> getListApp(){
        ArrayList<AppItem> list = null;

        try {
            list = new ArrayList<>();

            PackageManager mPm = getPackageManager();

            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> launcherApps = mPm.queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA);
            int id = 0;
            for (ResolveInfo app : launcherApps) {
                String appTitle = app.activityInfo.loadLabel(mPm).toString();
                String packageName = app.activityInfo.packageName;

                if (!packageName.equals(getPackageName())) {

                    AppItem appItem = new AppItem(id, appTitle, packageName);

                    list.add(appItem);
                    id++;
                }
            }

            Comparator<AppItem> alphaComparator = new AlphaComparator();
            Collections.sort(list, alphaComparator);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setId(i);
            }

        } catch (Exception e){
            list = null;
        }
        return list;
    }

    /**
     * Matches by package name against every stored locked app, re-reading the stored list on each
     * call; returns false when the database reference is gone.
     */
    public boolean isLockedApp(AppItem appItem){
        if (db != null){
            for (AppItem item: db.getLockedApp()){
                if (item.getPackageName().equals(appItem.getPackageName())){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Toggles by the item's id rather than its position, so with the full list A, B, C
        // filtered down to C, tapping position 0 toggles key 2.
        AppItem appItem = list.get(position);
        adapter.toggleSelection(appItem.getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_app, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // If the search field is not found, no watcher is attached and searching does not filter.
        searchText = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

        if (searchText != null) {
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (getFilter() != null) {
                        getFilter().filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        return true;
    }

    @Override
    public Filter getFilter() {
        // One DataFilter is created lazily and reused for every keystroke.
        if (dataFilter == null) {
            dataFilter = new DataFilter();
        }

        return dataFilter;
    }

    /**
     * performFiltering runs off the main thread and reads only listSearch; publishResults runs on
     * the main thread and rewrites list for the adapter.
     */
    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            ArrayList<AppItem> filters = new ArrayList<>();
            // The label goes through ConvertStringImp and must contain the typed text unchanged;
            // empty text gives the whole list back.
            if (constraint != null && constraint.length() != 0) {
                for (AppItem row: listSearch){
                    if (mConvertString.ConvertStringImp(row.getAppLabel()).contains(constraint.toString())){
                        filters.add(row);
                    }
                }

                result.values = filters;
                result.count = filters.size();
            } else {
                for (AppItem appItem: listSearch){
                    filters.add(appItem);
                }
                result.values = filters;
                result.count = filters.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches only empty and refill list and notify the adapter; nothing here clears
            // the id-keyed selection, so selected apps hidden by a search are still saved on
            // pause.
            if (results.count == 0){
                if (list != null && !list.isEmpty()){
                    list.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (list != null && !list.isEmpty()){
                    list.clear();
                }
                ArrayList<AppItem> resultList = (ArrayList<AppItem>) results.values;
                for (AppItem row: resultList){
                    list.add(row);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class GetListBG extends AsyncTask<Void, String, ArrayList<AppItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... voids) {
            return getListApp();
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> appItems) {
            super.onPostExecute(appItems);

            // Clearing the shown list and replacing the full one first keeps repeated resumes from
            // duplicating rows, and a filter still reading the old full list on its thread never
            // sees it change. A null result keeps the previous adapter over an empty list.
            listSearch = new ArrayList<>();

            if (list != null && !list.isEmpty()){
                list.clear();
            }

            // Rebuilding the adapter drops its in-memory selection; onPause, which always precedes
            // a later resume, has already written it to the database.
            if (appItems != null){
                for (AppItem appItem: appItems){
                    listSearch.add(appItem);
                    list.add(appItem);
                }

                // A new adapter starts with the stored locked apps selected.
                adapter = new BlacklistAdapter(BlacklistActivity.this, list);
                listView.setAdapter(adapter);
            }

            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Orders by label using the default-locale Collator; a null item or label on the left sorts
     * first.
     */
    private static class AlphaComparator implements Comparator<AppItem> {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppItem first, AppItem second) {
            if (first == null || first.getAppLabel() == null) {
                return -1;
            }
            if (second == null || second.getAppLabel() == null) {
                return 1;
            }
            return sCollator.compare(first.getAppLabel(), second.getAppLabel());
        }
    }

}
