package vn.tb.th.virtualhome.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.tb.th.virtualhome.R;

/**
 * Rows of apps: icon and label. It shows the very list the activity keeps, so the activity's
 * filter refills it in place.
 */
public class AppAdapter extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<AppItem> list;

    public AppAdapter(Context context, ArrayList<AppItem> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false);
        }
        AppItem appItem = list.get(position);
        ((TextView) convertView.findViewById(R.id.label)).setText(appItem.getAppLabel());
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        try {
            icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(appItem.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageDrawable(null);
        }
        return convertView;
    }
}
