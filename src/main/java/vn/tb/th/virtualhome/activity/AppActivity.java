/*
 * Shows the device's launcher apps in a searchable list and, when one is tapped, stores its
 * package name as the app for a gesture before closing. Every resume runs GetListBG, which calls
 * getListApp off the main thread and then fills both listSearch, the full sorted list, and list,
 * the rows the adapter shows. DataFilter reads listSearch and rewrites list in place, so the
 * adapter built over list sees each search without being replaced. The intent extra from, read
 * once in onCreate, chooses whether a tap writes the TOUCH or the SWIPE_UP settings that
 * OpenAppActivity later reads.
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
import vn.tb.th.virtualhome.db.AppAdapter;
import vn.tb.th.virtualhome.db.AppItem;
import vn.tb.th.virtualhome.utils.ConvertString;
import vn.tb.th.virtualhome.utils.Utils;

public class AppActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, Filterable, View.OnClickListener {

    /**
     * Rows currently shown; the adapter is built over this same instance, so after onCreate it is
     * only cleared and refilled, never reassigned.
     */
    private ArrayList<AppItem> list;

    /**
     * Which gesture a tap configures: 0 for touch, 1 for swipe up; any other value makes a tap
     * store nothing. Stays 0 when the extra is missing.
     */
    private int from = 0;

    private DataFilter dataFilter;

    /**
     * Full sorted app list that searches read from; it is empty until the first load finishes, so
     * a search typed before then shows no rows.
     */
    private ArrayList<AppItem> listSearch = new ArrayList<>();

    private ConvertString mConvertString;

    private TextView searchText;

    private ListView listView;

    private ProgressBar progressBar;

    private AppAdapter adapter;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = new ArrayList<>();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mConvertString = new ConvertString();

        listView = (ListView) findViewById(R.id.addListNumber);

        listView.setOnItemClickListener(this);

        try {
            from = getIntent().getIntExtra("from", 0);
        } catch (Exception e){

        }

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad view is only made visible after an ad has loaded, and only for users that Utils
        // does not report as premium.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                if (!Utils.isPremium(AppActivity.this)) {
                    if (mAdView != null) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app list is rebuilt on every resume, so apps installed or removed while this screen
        // was in the background show up on return.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null){
            mAdView.destroy();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds the app list from every activity that answers a MAIN intent in the LAUNCHER category,
     * skipping this app's own package. An app with several launcher activities gives one row per
     * activity. Returns null if anything throws, which onPostExecute treats as no result.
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

            // After sorting, ids are reassigned to each item's index in the sorted list, so labels
            // b, A, c collected with ids 0, 1, 2 end as A=0, b=1, c=2.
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
     * Every menu item selection finishes the activity, whatever its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes list, the filtered rows on screen, so the chosen item is the one tapped
        // even while a search is active.
        AppItem appItem = list.get(position);

        Utils.log("from = " +from);

        // Writes the chosen package and a mode value under the TOUCH keys for from 0 or the
        // SWIPE_UP keys for from 1; OpenAppActivity reads TOUCH_APP or SWIPE_UP_APP back when
        // launching.
        if (from == 0){
            Utils.setData(this, "TOUCH_APP", appItem.getPackageName());
            Utils.setInt(this, "TOUCH", 7);
        } else if (from == 1){
            Utils.setData(this, "SWIPE_UP_APP", appItem.getPackageName());
            Utils.setInt(this, "SWIPE_UP", 7);
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_app, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The SearchView's inner text field is looked up by its appcompat id; if it is not found
        // no watcher is attached and typing filters nothing.
        searchText = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

        if (searchText != null) {
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke starts a new filter pass with the whole current text.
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
        // Created on first use and reused, so every keystroke goes through one Filter instance.
        if (dataFilter == null) {
            dataFilter = new DataFilter();
        }

        return dataFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults touches list and the adapter.
     */
    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            ArrayList<AppItem> filters = new ArrayList<>();
            // Each label is passed through ConvertStringImp and must contain the typed text
            // exactly as entered; the typed text itself is not converted. Empty or null text
            // returns a copy of the full list.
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
            // Both branches clear list in place; with no matches it simply stays empty, otherwise
            // it is refilled with the matches in full-list order.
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

            // The shown list is cleared and the full list replaced before refilling, so repeated
            // resumes do not duplicate rows and a filter still reading the old full list on its
            // thread never sees it change. A null result from getListApp leaves both empty and
            // keeps the previous adapter.
            listSearch = new ArrayList<>();

            if (list != null && !list.isEmpty()){
                list.clear();
            }

            if (appItems != null){
                for (AppItem appItem: appItems){
                    listSearch.add(appItem);
                    list.add(appItem);
                }

                adapter = new AppAdapter(AppActivity.this, list);
                listView.setAdapter(adapter);
            }

            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Orders items by label with the default-locale Collator, so letter case and accents sort by
     * locale rules rather than by character code. A null item or label on the left is ordered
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
