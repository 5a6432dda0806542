/*
 * Serializable holder that pairs an app's label with its package name. Both are set once in the
 * constructor, with no setters and no null checks.
 */
package vn.tb.th.virtualhome.adapter;

import java.io.Serializable;

public class AppItem implements Serializable {

	private String appLabel;
	private String packageName;

	public AppItem(String appLabel, String packageName) {
		this.appLabel = appLabel;
		this.packageName = packageName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getPackageName() {
		return packageName;
	}

}
