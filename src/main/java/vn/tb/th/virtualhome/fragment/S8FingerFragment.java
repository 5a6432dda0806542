/*
 * Drives the main settings screen from R.xml.home_fragment: an enable toggle plus entries for
 * settings, review, buying pro, uninstall and quick settings. The toggle's state lives in the int
 * preference "ENABLE" through Utils, with 1 for on and 0 for off, and the toggle's title, summary
 * and icon are redrawn to match it. To turn it on, a device with fingerprint support must have a
 * registered finger; otherwise a dialog offers registration through SpassFingerprint, and
 * mRegisterListener completes the switch. onResume reconciles the stored flag with the fingerprint
 * state and the running service before redrawing the toggle.
 */
package vn.tb.th.virtualhome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.samsung.android.sdk.pass.SpassFingerprint;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.activity.FingerHomeActivity;
import vn.tb.th.virtualhome.activity.SettingsActivity;
import vn.tb.th.virtualhome.myview.PreferenceScreenIcon;
import vn.tb.th.virtualhome.utils.Utils;

public class S8FingerFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	/**
	 * Set in onAttach; the cast throws if the fragment is hosted outside FingerHomeActivity.
	 */
	private FingerHomeActivity mContext;
	/**
	 * Created only when the user accepts the registration dialog.
	 */
	private SpassFingerprint mSpassFingerprint;
	/**
	 * Kept so onPreferenceClick can identify the clicked entry by reference comparison.
	 */
	private PreferenceScreenIcon enable, settings, review, buy_pro, uninstall, screenshot;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.home_fragment);

		enable = (PreferenceScreenIcon) findPreference("enable");
		enable.setOnPreferenceClickListener(this);

		settings = (PreferenceScreenIcon) findPreference("settings");
		settings.setOnPreferenceClickListener(this);

		buy_pro = (PreferenceScreenIcon) findPreference("buy_pro");
		buy_pro.setOnPreferenceClickListener(this);

		review = (PreferenceScreenIcon) findPreference("review");
		review.setOnPreferenceClickListener(this);

		uninstall = (PreferenceScreenIcon) findPreference("uninstall");
		uninstall.setOnPreferenceClickListener(this);

		screenshot = (PreferenceScreenIcon) findPreference("screenshot");
		screenshot.setOnPreferenceClickListener(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = (FingerHomeActivity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (FingerHomeActivity) activity;

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (mContext == null) {
			getActivity().finish();
		}
		if (preference == settings) {
			startActivity(new Intent(getActivity(), SettingsActivity.class));
		} else if (preference == enable) {
			// The toggle flips state: when it is currently on, it writes 0, shows the enable
			// labels and sends the settings broadcast.
			if (Utils.isEnable(mContext)) {
				enable.setTitle(getString(R.string.enable));
				enable.setSummary(getString(R.string.enable_sum));
				Utils.setInt(mContext, "ENABLE", 0);
				enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
				Utils.sendBroadcast(mContext, "vn.tb.th.finger.actions_settings");
			} else {
				// Turning on: with fingerprint support a registered finger is required first;
				// without that support the feature is enabled straight away.
				if (Utils.supportFingerprint(mContext)) {
					if (Utils.hasRegisteredFinger(mContext)) {
						Utils.setInt(mContext, "ENABLE", 1);
						enable.setIcon(getResources().getDrawable(R.drawable.ic_disable));
						enable.setSummary(getString(R.string.disable_sum));
						enable.setTitle(getString(R.string.disable));
						Utils.sendBroadcast(mContext, "vn.tb.th.finger.actions_settings");
					} else {
						// The flag stays 0 here; the dialog's buttons and mRegisterListener decide
						// the final state.
						requestRegisterFingerprint();
					}
				} else {
					enable.setIcon(getResources().getDrawable(R.drawable.ic_disable));
					enable.setSummary(getString(R.string.disable_sum));
					enable.setTitle(getString(R.string.disable));
					Utils.setInt(mContext, "ENABLE", 1);
					Utils.sendBroadcast(mContext, "vn.tb.th.finger.actions_settings");
				}
			}
		}  else if (preference == review) {
			Utils.launchMarket(mContext);
		} else if (preference == uninstall) {
			Utils.uninstall(mContext);
		} else if (preference == screenshot) {
			Utils.launchQuickSettings(mContext);
		} else if (preference == buy_pro) {
			// Premium users get a thank-you toast instead of the store page.
			if (Utils.isPremium(mContext)) {
				Utils.showToast(mContext, getString(R.string.thanks_donation));
			} else {
				Utils.launchMarketPro(mContext);
			}
		}
		return true;
	}

	/**
	 * OK starts finger registration, and its result arrives in mRegisterListener. Cancel writes 0
	 * and restores the enable labels without sending a broadcast. The dialog cannot be cancelled,
	 * so the user must pick one of the two buttons.
	 */
	private void requestRegisterFingerprint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.notice));
		builder.setMessage(getString(R.string.register_fingerprint_first));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						mSpassFingerprint = new SpassFingerprint(mContext);
						mSpassFingerprint.registerFinger(mContext, mRegisterListener);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Utils.setInt(mContext, "ENABLE", 0);
				enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
				enable.setSummary(getString(R.string.enable_sum));
				enable.setTitle(getString(R.string.enable));
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mContext == null) {
			getActivity().finish();
		}
		// The not-support dialog appears only when Utils.isSamSung() is false and a navigation bar
		// is present.
		if (!Utils.isSamSung()) {
			if (Utils.hasNavigationBar()) {
				showNotSuport();
			}
		}
		// Forces the feature off when the sensor is there but no finger is registered, even if it
		// was on. No broadcast is sent here.
		if (Utils.supportFingerprint(mContext) && !Utils.hasRegisteredFinger(mContext)) {
			// Forces the flag off because enabling it requires a registered finger; the redraw
			// below picks this up.
			Utils.setInt(mContext, "ENABLE", 0);
		}

		// The toggle is greyed out while the service is not running, but its labels still follow
		// the stored flag below.
		if (!Utils.isServiceRunning(getActivity())) {
			enable.setEnabled(false);
		} else {
			enable.setEnabled(true);
		}

		// Redraws from the stored flag so the screen matches changes made elsewhere, including the
		// reset just above.
		if (!Utils.isEnable(mContext)) {
			enable.setTitle(getString(R.string.enable));
			enable.setSummary(getString(R.string.enable_sum));
			enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
		} else {
			enable.setTitle(getString(R.string.disable));
			enable.setSummary(getString(R.string.disable_sum));
			enable.setIcon(getResources().getDrawable(R.drawable.ic_disable));
		}
	}

	/**
	 * Has only an uninstall button and cannot be cancelled, so there is no way to dismiss it from
	 * inside the dialog.
	 */
	private void showNotSuport() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.not_support));
		builder.setMessage(getString(R.string.not_support_sum));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.uninstall), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Utils.uninstall(mContext);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Runs when registration ends and re-checks for a registered finger rather than trusting the
	 * outcome. If the user backs out without registering, the feature stays off and no broadcast
	 * is sent.
	 */
	private SpassFingerprint.RegisterListener mRegisterListener = new SpassFingerprint
			.RegisterListener() {
		@Override
		public void onFinished() {
			if (Utils.hasRegisteredFinger(mContext)) {
				enable.setIcon(getResources().getDrawable(R.drawable.ic_disable));
				enable.setSummary(getString(R.string.disable_sum));
				enable.setTitle(getString(R.string.disable));
				Utils.setInt(mContext, "ENABLE", 1);
				Utils.sendBroadcast(mContext, "vn.tb.th.finger.actions_settings");
			} else {
				enable.setIcon(getResources().getDrawable(R.drawable.ic_enable));
				enable.setSummary(getString(R.string.enable_sum));
				enable.setTitle(getString(R.string.enable));
				Utils.setInt(mContext, "ENABLE", 0);
			}
		}
	};

}
