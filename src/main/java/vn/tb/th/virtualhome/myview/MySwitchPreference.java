package vn.tb.th.virtualhome.myview;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class MySwitchPreference extends SwitchPreference {
    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
