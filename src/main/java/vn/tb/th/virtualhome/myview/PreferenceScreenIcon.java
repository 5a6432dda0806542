package vn.tb.th.virtualhome.myview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class PreferenceScreenIcon extends Preference {
    public PreferenceScreenIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
