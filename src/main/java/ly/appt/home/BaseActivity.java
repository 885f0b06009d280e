package ly.appt.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ly.appt.ZaldatixApplication;
import ly.appt.helper.IntentHelper;

/**
 * Base of the app's screens: links to the store.
 */
public class BaseActivity extends Activity {

	/**
	 * Opens the developer's page in the store that installed the app.
	 */
	public void showMoreApps() {
		if (ZaldatixApplication.isAmazonApp()) {
			openStore("amzn://apps/android?s=example.publisher", null);
		} else {
			openStore("market://dev?id=DEVELOPER_ID", "https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
		}
	}

	/**
	 * Opens this app's page in the store that installed it, for a review.
	 */
	public void showAppPage() {
		String packageName = getPackageName();
		if (ZaldatixApplication.isAmazonApp()) {
			openStore("amzn://apps/android?p=" + packageName, null);
		} else {
			openStore("market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	/**
	 * Without a store app the web page opens, if there is one; without a browser nothing happens.
	 */
	private void openStore(String storeUri, String webUrl) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
		} catch (ActivityNotFoundException e) {
			if (webUrl != null) {
				IntentHelper.startIntentWithURL(this, webUrl);
			}
		}
	}
}
