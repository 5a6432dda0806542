package vn.tb.th.virtualhome.db;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.activity.BlacklistActivity;

/**
 * App rows with a check each. Selections are keyed by item id, and a new adapter starts with the
 * stored locked apps selected.
 */
public class BlacklistAdapter extends AppAdapter {
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public BlacklistAdapter(Context context, ArrayList<AppItem> list) {
        super(context, list);
        for (AppItem item : list) {
            if (((BlacklistActivity) context).isLockedApp(item)) {
                selectedIds.put(item.getId(), true);
            }
        }
    }

    public void toggleSelection(int id) {
        if (selectedIds.get(id)) {
            selectedIds.delete(id);
        } else {
            selectedIds.put(id, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setVisibility(View.VISIBLE);
        check.setChecked(selectedIds.get(list.get(position).getId()));
        return view;
    }
}
