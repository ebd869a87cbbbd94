/*
 * Builds Android intents that share the app by a Facebook link, a text chooser or an image
 * chooser, open the app's page in the configured store, or open a URL. Texts come from
 * AndroidI18nBundle keys; the app link is the "dorlavia.url" config value plus the package name.
 */
package com.dorlavia.android.util.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.log.AndroidConfig;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ResourceUtil;

import java.util.List;

public class SocialUtil {

	private static final String TAG = LogUtil.getUtilTagForClass(SocialUtil.class);

	/**
	 * Views the Facebook sharer page with this app's link as the u parameter; the resolveActivity
	 * check makes the call do nothing, instead of throwing ActivityNotFoundException, when no
	 * activity can view it.
	 */
	public static void shareToFacebook(final Context activity, final String app) {

		final Intent sendIntent = new Intent(
				Intent.ACTION_VIEW);

		sendIntent.setData(getFacebookUri(app));

		if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(sendIntent);
		}
	}

	/**
	 * A package ending in ".free", such as a.b.free, uses the "app_name_free" string; any other
	 * uses "app_name".
	 */
	public static void share(final Context activity) {
		String appName;
		if (activity.getPackageName()
				.endsWith(".free")) {
			appName = ResourceUtil.getI18nString(
					activity,
					"app_name_free");
		}
		else {
			appName = ResourceUtil.getI18nString(
					activity,
					"app_name");
		}
		share(activity, appName);
	}

	/**
	 * Subject is "share.subject" and body "share.content", each with "app.name" replaced by the
	 * display name; the body's "app.url" becomes the getStringUri link.
	 */
	private static void share(final Context activity, final String appName) {
		final Intent sendIntent = new Intent(
				Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				AndroidI18nBundle.getAndReplace(
						"share.subject",
						"app.name",
						appName));
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				AndroidI18nBundle.getAndReplace("share.content", "app.name", appName, "app.url",
						getStringUri(activity.getPackageName())));

		if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(Intent
					.createChooser(
							sendIntent,
							AndroidI18nBundle.get("share.chooser.title")));
		}
	}

	/**
	 * Sends the image as EXTRA_STREAM with caption "share.image.content", a blank line and the app
	 * link, set as both EXTRA_TEXT and "sms_body"; a second intent with action
	 * "android.intent.action.SEND_MSG" carries the same extras.
	 */
	public static void shareImage(final Context activity, final Uri uri) {
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_STREAM, uri);
		i.putExtra("sms_body", AndroidI18nBundle.getStructure("share.image.content") + "\n\n" + getStringUri
				(activity.getPackageName()));
		i.putExtra(Intent.EXTRA_SUBJECT, AndroidI18nBundle.getStructure("share.image.subject"));
		i.putExtra(
				Intent.EXTRA_TEXT,
				AndroidI18nBundle.getStructure("share.image.content")
						+ "\n\n"
						+ getStringUri(activity
						.getPackageName()));
		i.setType("image/jpeg");
		final Intent iClassic = new Intent(
				"android.intent.action.SEND_MSG");
		iClassic.putExtra(Intent.EXTRA_SUBJECT, AndroidI18nBundle.getStructure("share.image.subject"));
		iClassic.putExtra(
				Intent.EXTRA_TEXT,
				AndroidI18nBundle.getStructure("share.image.content")
						+ "\n\n"
						+ getStringUri(activity
						.getPackageName()));
		iClassic.putExtra(
				"sms_body",
				AndroidI18nBundle.getStructure("share.image.content")
						+ "\n\n"
						+ getStringUri(activity
						.getPackageName()));
		iClassic.putExtra(Intent.EXTRA_STREAM, uri);
		iClassic.setType("image/jpeg");
		final List<ResolveInfo> infos = activity.getPackageManager()
				.queryIntentActivities(iClassic, PackageManager.MATCH_DEFAULT_ONLY);
		// When some activity handles SEND_MSG, EXTRA_INITIAL_INTENTS adds it as an extra entry in
		// the ACTION_SEND chooser; otherwise the chooser lists only ACTION_SEND targets.
		if (infos.size() > 0) {
			final Intent shareIntent = Intent.createChooser(i, AndroidI18nBundle.get("share.chooser.title"));
			shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { iClassic });
			activity.startActivity(shareIntent);
		}
		else {
			activity
					.startActivity(Intent.createChooser(i, AndroidI18nBundle.get("share.chooser.title")));
		}
	}

	/**
	 * Launches the URI isMarketAvailable tested; FLAG_ACTIVITY_NEW_TASK lets startActivity run
	 * from a Context that is not an Activity, and a launch failure is only logged.
	 */
	public static void openMarket(final Context activity, final String app) {
		if (isMarketAvailable(activity, app)) {
			try {
				final Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						MarketUtil.getCurrentMarketUriForApp(app));
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(viewIntent);
			}
			catch (final ActivityNotFoundException anfe) {
				LogUtil.i(TAG, anfe);
			}
		}
		else {
			Log.i(TAG, "Market " + MarketUtil.getCurrentMarket() + " not available");
		}
	}

	/**
	 * True when any activity resolves ACTION_VIEW for the current market's URI for this app.
	 */
	public static boolean isMarketAvailable(final Context activity, final String app) {
		final Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				MarketUtil.getCurrentMarketUriForApp(app));
		final PackageManager packageManager = activity.getPackageManager();
		final ResolveInfo resolveInfo = packageManager.resolveActivity(viewIntent, 0);
		return resolveInfo != null;
	}

	/**
	 * Logs and opens any URI string with ACTION_VIEW; if no activity handles it, the exception is
	 * logged instead.
	 */
	public static void openWebView(final Context activity, final String url) {
		try {
			final Intent intent = new Intent(
					Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			Log.i(TAG, url);
			activity.startActivity(intent);
		}
		catch (final ActivityNotFoundException anfe) {
			LogUtil.i(TAG, anfe);
		}
	}

	private static Uri getFacebookUri(final String app) {
		return Uri.parse("http://www.facebook.com/sharer.php?u=" + getStringUri(app));
	}

	/**
	 * The package name is appended directly to the "dorlavia.url" value, so any separator must
	 * already end that value.
	 */
	private static String getStringUri(final String app) {
		return AndroidConfig.getAndroidUtilInstance()
				.get(
						"dorlavia.url") + app;
	}

}
