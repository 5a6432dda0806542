/*
 * Preference screen whose clicks flip integer flags through Utils (FINGERPRINT2, HOME_BUTTON2 and
 * others) and then broadcast the change. The host must be a HomeButtonActivity; onAttach casts it
 * into mContext, which is used from onCreate onward. Fingerprint enrollment goes through the
 * Samsung Pass SDK: a confirm dialog creates the SpassFingerprint and posts MSG_REGISTER to a
 * Handler whose callback is this fragment, and the register listener then stores whether a finger
 * is enrolled. onResume resyncs switch states and enablement with the stored flags and with
 * whether the service that the accessibility dialog asks for is running.
 */
package vn.tb.th.virtualhome.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.ArrayList;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.activity.AppActivity;
import vn.tb.th.virtualhome.activity.HomeButtonActivity;
import vn.tb.th.virtualhome.activity.SettingsActivity;
import vn.tb.th.virtualhome.myview.MyPreferenceCategory;
import vn.tb.th.virtualhome.myview.MyPreferenceScreen;
import vn.tb.th.virtualhome.myview.MySwitchPreference;
import vn.tb.th.virtualhome.utils.Utils;

public class HomeButtonFragment extends PreferenceFragment implements OnPreferenceChangeListener,
        OnPreferenceClickListener, Handler.Callback {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Runtime permissions checked by needRequestPermission; only external storage write is listed.
     */
    private static final String[] LIST_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Message code that makes handleMessage start fingerprint registration.
     */
    private static final int MSG_REGISTER = 1004;
    /**
     * Request code compared in onActivityResult; on a match, LOCK_METHOD2 becomes 0 if
     * Utils.canWrite holds and 1 otherwise.
     */
    private static final int WRITE_PERMISSION_REQUEST = 5000;
    /**
     * Refilled by needRequestPermission with the permissions not yet granted and read by
     * requestPermission, so needRequestPermission must run first or the request is empty.
     */
    private ArrayList<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Host activity, set in onAttach; the cast throws ClassCastException if this fragment is
     * attached to any other activity.
     */
    private HomeButtonActivity mContext;
    private MySwitchPreference fingerprint;
    private MyPreferenceScreen application;
    private MySwitchPreference home_button;
    /**
     * Selects which gesture flag onRequestPermissionsResult sets to 5. Nothing in this class
     * assigns it, so as shown the TOUCH2 case is the one taken.
     */
    private int currentPos = 0;
    private MyPreferenceScreen settings;
    private MyPreferenceCategory finger_cate;
    private MyPreferenceCategory communication;
    private MyPreferenceScreen donate;
    private MyPreferenceScreen uninstall;
    private Spass mSpass;
    private SpassFingerprint mSpassFingerprint;
    private Handler mHandler;
    /**
     * Re-checks enrollment when the Samsung Pass flow ends instead of trusting its outcome. It
     * stores 1 in FINGERPRINT2 if a finger is now registered and 0 otherwise, so backing out of
     * enrollment leaves the feature off.
     */
    private SpassFingerprint.RegisterListener mRegisterListener = new SpassFingerprint.RegisterListener() {

        @Override
        public void onFinished() {
            if (Utils.hasRegisteredFinger(mContext)) {
                Utils.setInt(mContext, "FINGERPRINT2", 1);
            } else {
                Utils.setInt(mContext, "FINGERPRINT2", 0);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home_button_fragment);

        // Keys must match the XML resource; a missing key makes findPreference return null, and
        // the listener call that follows throws.
        fingerprint = (MySwitchPreference) findPreference("fingerprint");
        fingerprint.setOnPreferenceClickListener(this);

        application = (MyPreferenceScreen) findPreference("application");
        application.setOnPreferenceClickListener(this);

        home_button = (MySwitchPreference) findPreference("home_button");
        home_button.setOnPreferenceClickListener(this);

        settings = (MyPreferenceScreen) findPreference("settings");
        settings.setOnPreferenceClickListener(this);

        // These categories get no listener; they are kept so the donate entry and the fingerprint
        // section can be removed from them later.
        communication = (MyPreferenceCategory) findPreference("communication");
        finger_cate = (MyPreferenceCategory) findPreference("finger_cate");

        donate = (MyPreferenceScreen) findPreference("donate");
        donate.setOnPreferenceClickListener(this);

        uninstall = (MyPreferenceScreen) findPreference("uninstall");
        uninstall.setOnPreferenceClickListener(this);

        // mContext is already set because onAttach runs before onCreate. Without fingerprint
        // support, the whole fingerprint category is dropped from the screen.
        if (!Utils.supportFingerprint(mContext)) {
            getPreferenceScreen().removePreference(finger_cate);
        }
        // The handler takes this fragment as its callback, so posted messages arrive in
        // handleMessage on the thread that created it.
        mHandler = new Handler(this);
        mSpass = new Spass();
        // Initialisation failures are swallowed, so the screen still builds on devices where the
        // Samsung Pass SDK cannot start.
        try {
            mSpass.initialize(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Shown when the application entry is clicked while the service is not running. OK shows a
     * hint toast and opens the system accessibility settings, Cancel only closes the dialog, and
     * the back key cannot dismiss it.
     */
    private void showDialogAccessibility() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.request_active)).setCancelable(false).
                setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Toast.makeText(mContext, mContext.getString(R.string.request_accessibility), Toast.LENGTH_LONG).show();
                                mContext.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            }
                        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setTitle(mContext.getString(R.string.activate));
        alert.show();
    }

    /**
     * Runs on each resume, and the null checks guard against running before onCreate bound the
     * preferences.
     */
    public void updateDonate() {
        if (Utils.isPremium(mContext)) {
            if (communication != null && donate != null) {
                Utils.log("remove donate");
                communication.removePreference(donate);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDonate();
        // Every action entry is enabled only while the service runs, and the host is told whether
        // to prompt for activation.
        boolean serviceRunning = Utils.isServiceRunning(mContext);
        mContext.showRequestActive(!serviceRunning);
        updateButton(serviceRunning);
        mContext.showRequestActive(!serviceRunning);
        // Clears the fingerprint flag if all enrolled fingers were removed outside the app, before
        // update() reads the flags for the switches.
        if (!Utils.hasRegisteredFinger(mContext)) {
            Utils.setInt(mContext, "FINGERPRINT2", 0);
        }
        update();

        // Runs after updateButton, so without fingerprint support these two entries stay disabled
        // even while the service runs.
        if (!Utils.supportFingerprint(mContext)) {
            fingerprint.setEnabled(false);
            application.setEnabled(false);
        }
    }

    private void updateButton(boolean enable) {
        if (fingerprint != null) {
            fingerprint.setEnabled(enable);
        }
        if (application != null) {
            application.setEnabled(enable);
        }
        if (home_button != null) {
            home_button.setEnabled(enable);
        }
        if (settings != null) {
            settings.setEnabled(enable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Older platforms call only the Activity overload below and newer ones may call both; either
     * way mContext ends up as the same host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (HomeButtonActivity) context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = (HomeButtonActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hides the scrollbar and the dividers of the list that PreferenceFragment builds; the
        // list may be absent, hence the null check.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
        }
    }

    /**
     * Rebuilds listPermissionsNeeded from scratch on every call and returns true if any listed
     * permission is still missing, for example when storage write was denied.
     */
    public boolean needRequestPermission() {
        listPermissionsNeeded.clear();
        for (String p : LIST_PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(mContext, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        return !listPermissionsNeeded.isEmpty();
    }

    /**
     * Requests only what the last needRequestPermission call collected. Below Android M nothing is
     * requested, because permissions are granted at install time.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Re-checks the real grants instead of reading grantResults. If all are granted, it
            // stores 5 in the gesture flag that currentPos selects and refreshes the switches;
            // otherwise nothing is saved.
            case PERMISSIONS_REQUEST_CODE:
                if (!needRequestPermission()) {
                    switch (currentPos) {
                        case 0:
                            Utils.setInt(mContext, "TOUCH2", 5);
                            break;
                        case 1:
                            Utils.setInt(mContext, "LONG_TOUCH2", 5);
                            break;
                        case 2:
                            Utils.setInt(mContext, "DOUBLE_TOUCH2", 5);
                            break;
                        case 3:
                            Utils.setInt(mContext, "SWIPE_UP2", 5);
                            break;
                    }
                    update();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log("requestCode = " + requestCode);
        // Any other request code is only logged.
        if (requestCode == WRITE_PERMISSION_REQUEST) {
            if (Utils.canWrite(getActivity())) {
                Utils.setInt(mContext, "LOCK_METHOD2", 0);
            } else {
                Utils.setInt(mContext, "LOCK_METHOD2", 1);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        Context context = getActivity().getApplicationContext();
        if (context == null) {
            return false;
        }
        // Only validates that the new value is numeric
        Integer.parseInt(o.toString());
        return true;
    }

    /**
     * Needs mSpassFingerprint, which only the OK handler of the register dialog creates; the
     * listener's onFinished then stores the result.
     */
    private void registerFingerprint() {
        if (mSpassFingerprint != null)
            mSpassFingerprint.registerFinger(mContext, mRegisterListener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER:
                registerFingerprint();
                break;
        }
        return true;
    }

    /**
     * Shown when the fingerprint switch is turned on with no finger enrolled. OK builds the
     * SpassFingerprint and posts MSG_REGISTER instead of registering directly, so enrollment
     * starts after the click handler returns. Cancel resets FINGERPRINT2 to 0 and unchecks the
     * switch.
     */
    private void requestRegisterFingerprint() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.register_fingerprint_first));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                mSpassFingerprint = new SpassFingerprint(mContext);
                mHandler.sendEmptyMessage(MSG_REGISTER);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.setInt(mContext, "FINGERPRINT2", 0);
                fingerprint.setChecked(false);
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Syncs both switches with the stored settings, so flag writes made by click handlers or
     * elsewhere show on screen.
     */
    private void update() {
        fingerprint.setChecked(Utils.isFingerEnable(mContext));
        home_button.setChecked(Utils.isHomeButton(mContext));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (mContext != null) {
            if (preference == donate) {
                mContext.onUpgradeApp();
            } else if (preference == fingerprint) {
                // Turning the feature on needs an enrolled finger. With none, the dialog runs, and
                // the flag is written later by the register listener or the Cancel button.
                if (Utils.isFingerEnable(mContext)) {
                    Utils.setInt(mContext, "FINGERPRINT2", 0);
                    Utils.sendBroadcast(mContext);
                } else {
                    if (Utils.hasRegisteredFinger(mContext)) {
                        Utils.setInt(mContext, "FINGERPRINT2", 1);
                        Utils.sendBroadcast(mContext);
                    } else {
                        requestRegisterFingerprint();
                    }
                }
            } else if (preference == application) {
                // The app list needs the running service; without it, the user is first sent to
                // enable it.
                if (Utils.isServiceRunning(mContext)) {
                    Intent intent = new Intent(mContext, AppActivity.class);
                    this.startActivity(intent);
                } else {
                    showDialogAccessibility();
                }
            } else if (preference == settings) {
                this.startActivity(new Intent(mContext, SettingsActivity.class));
            } else if (preference == home_button) {
                if (Utils.isHomeButton(mContext)) {
                    Utils.setInt(mContext, "HOME_BUTTON2", 0);
                    Utils.sendBroadcast(mContext);
                } else {
                    Utils.setInt(mContext, "HOME_BUTTON2", 1);
                    Utils.sendBroadcast(mContext);
                }
            } else if (preference == uninstall) {
                Utils.uninstall(mContext);
            }
            return true;
        }
        return false;
    }
}
