package vn.tb.th.virtualhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.utils.Utils;

/**
 * The settings the service reads: the action of a sensor touch (TOUCH) and of a swipe up
 * (SWIPE_UP), as FingerHomeService's doAction codes, the vibration length (VIBRATE) and the
 * excepted apps. Code 7 opens AppActivity, which stores the app and the code.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    private Preference touch, swipeUp, vibrate, blacklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        touch = findPreference("TOUCH");
        touch.setOnPreferenceClickListener(this);
        swipeUp = findPreference("SWIPE_UP");
        swipeUp.setOnPreferenceClickListener(this);
        vibrate = findPreference("VIBRATE");
        vibrate.setOnPreferenceClickListener(this);
        blacklist = findPreference("blacklist");
        blacklist.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppActivity may have stored code 7 meanwhile.
        update();
    }

    private void update() {
        String[] actions = getResources().getStringArray(R.array.actions);
        touch.setSummary(actions[Utils.getTouch(this)]);
        swipeUp.setSummary(actions[Utils.getSwipeUp(this)]);
        vibrate.setSummary(Utils.getVibrate(this) + " ms");
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == touch || preference == swipeUp) {
            chooseAction(preference);
        } else if (preference == vibrate) {
            chooseVibrate();
        } else if (preference == blacklist) {
            startActivity(new Intent(this, BlacklistActivity.class));
        }
        return true;
    }

    private void chooseAction(final Preference preference) {
        final String key = preference.getKey();
        new AlertDialog.Builder(this)
                .setTitle(preference.getTitle())
                .setSingleChoiceItems(R.array.actions, preference == touch ? Utils.getTouch(this) : Utils.getSwipeUp(this),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 7) {
                            Intent intent = new Intent(SettingsActivity.this, AppActivity.class);
                            intent.putExtra("from", preference == touch ? 0 : 1);
                            startActivity(intent);
                        } else {
                            Utils.setInt(SettingsActivity.this, key, which);
                            update();
                        }
                    }
                })
                .show();
    }

    private void chooseVibrate() {
        final int[] values = getResources().getIntArray(R.array.vibrate_values);
        String[] labels = new String[values.length];
        int checked = -1;
        for (int i = 0; i < values.length; i++) {
            labels[i] = values[i] + " ms";
            if (values[i] == Utils.getVibrate(this)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.vibrate)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utils.setInt(SettingsActivity.this, "VIBRATE", values[which]);
                        update();
                    }
                })
                .show();
    }
}
