/*
 * Shows the about screen as a preference list loaded from R.xml.about_fragment, with a fixed
 * version summary. The host activity is captured in onAttach and cast to AboutActivity. Clicking
 * the support entry opens a dialog built from the support layout, and clicking privacy passes the
 * activity to Utils.launchPrivacy. A click does nothing until onAttach has set mContext.
 */
package vn.tb.th.virtualhome.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.activity.AboutActivity;
import vn.tb.th.virtualhome.utils.Utils;

public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * support and privacy are kept so onPreferenceClick can tell which entry was clicked by
     * reference comparison.
     */
    private PreferenceScreen support, privacy, version, feedback;
    private AboutActivity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_fragment);

        support = (PreferenceScreen) findPreference("support");
        support.setOnPreferenceClickListener(this);
        privacy = (PreferenceScreen) findPreference("privacy");
        privacy.setOnPreferenceClickListener(this);
        version = (PreferenceScreen) findPreference("version");
        // The summary is a literal string, so it must be edited by hand to match the app's real
        // version.
        version.setSummary("1.7.0");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showSupport() {
        // The host activity serves both as the dialog's context and as the source of its
        // LayoutInflater. Because setCancelable(false) is set, only the OK button closes the
        // dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = mContext.getLayoutInflater();
        builder.setTitle(getString(R.string.support));
        builder.setCancelable(false);
        builder.setView(inflater.inflate(R.layout.support, null))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (AboutActivity) context;
    }

    /**
     * Older platform versions call only this Activity overload, so both overloads set mContext.
     * Either cast throws ClassCastException if the fragment is hosted outside AboutActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (AboutActivity) activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (mContext != null) {
            if (preference == support) {
                showSupport();
            } else if (preference == privacy) {
                Utils.launchPrivacy(mContext);
            }
        }
        // Reports the click as handled in every case, even when mContext is null and nothing
        // happened.
        return true;
    }
}
