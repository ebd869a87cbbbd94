/*
 * Adds standard option-menu items, each with a fixed id from 100 to 105, a title from
 * AndroidI18nBundle and a built-in Android icon, so a selection handler can tell the items apart
 * by id. The partner and paid items are added only when an ad service is given and its own
 * condition holds. showAsAction asks for an item to be shown in the action bar, using reflection
 * so the class can call a method that exists only from API level 11.
 */
package com.dorlavia.android.util.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.ad.AdService;
import com.dorlavia.android.util.log.AndroidConfig;
import com.dorlavia.android.util.resource.ApiLevelUtil;
import com.dorlavia.android.util.social.SocialUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MenuItemUtil {

	public static final int PREFERENCES = 100;
	public static final int OTHER_APPS = 101;
	public static final int SHARE = 102;
	public static final int PARTNERS = 103;
	public static final int PAID = 104;
	public static final int HELP = 105;


	public static MenuItem addPreferenceOptionMenuItem(Menu menu) {
		MenuItem preferenceMenuItem = menu.add(Menu.NONE, PREFERENCES, Menu.NONE, AndroidI18nBundle.get("preferences"));
		preferenceMenuItem.setIcon(android.R.drawable.ic_menu_preferences);
		return preferenceMenuItem;
	}

	/**
	 * Returns null, adding nothing, when adBuilder is null or reports no partner ad support;
	 * callers must check the result before using it.
	 */
	public static MenuItem addPartnerOptionMenuItem(Menu menu, Context context, AdService adBuilder) {
		MenuItem partnerItem = null;
		if (adBuilder != null && adBuilder.isPartnerAdSupport()) {
			partnerItem = menu.add(Menu.NONE, PARTNERS, Menu.NONE, AndroidI18nBundle.get("partners"));
			partnerItem.setIcon(android.R.drawable.ic_menu_info_details);
		}
		return partnerItem;
	}

	public static MenuItem addShareMenuItem(Menu menu) {
		MenuItem shareMenuItem = menu.add(Menu.NONE, SHARE, Menu.NONE, AndroidI18nBundle.get("share"));
		shareMenuItem.setIcon(android.R.drawable.ic_menu_share);
		return shareMenuItem;
	}

	public static MenuItem addHelpMenuItem(Menu menu) {
		MenuItem helpMenuItem = menu.add(Menu.NONE, HELP, Menu.NONE, AndroidI18nBundle.get("help"));
		helpMenuItem.setIcon(android.R.drawable.ic_menu_help);
		return helpMenuItem;
	}

	public static MenuItem addOtherAppsToMenu(Menu menu) {
		MenuItem otherAppMenuItem = menu.add(Menu.NONE, OTHER_APPS, Menu.NONE, AndroidI18nBundle.get("more.apps"));
		otherAppMenuItem.setIcon(android.R.drawable.ic_menu_add);
		return otherAppMenuItem;
	}

	/**
	 * Unlike the other add methods this returns nothing. The item is added only when an ad service
	 * is given and SocialUtil reports the market available for the package read from the
	 * "package.paid" configuration key.
	 */
	public static void addPaidMenuItem(Menu menu, Context context, AdService adBuilder) {
		if (adBuilder != null && SocialUtil.isMarketAvailable(context, AndroidConfig.getDefaultInstance().get("package.paid"))) {
			MenuItem paidItem = menu.add(Menu.NONE, PAID, Menu.NONE, AndroidI18nBundle.getInAndroidOrStructure("paid.version"));
			paidItem.setIcon(android.R.drawable.star_on);
		}
	}

	/**
	 * Filled lazily by showAsAction and shared by all calls. It stays null after a failed lookup,
	 * so the next call tries again.
	 */
	private static Method SHOW_AS_ACTION_METHOD;

	@TargetApi(11)
	public static boolean showAsAction(MenuItem menuItem) {
		// Uses SHOW_AS_ACTION_IF_ROOM, so the item goes to the action bar only when there is
		// space.
		return showAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@TargetApi(11)
	public static boolean showAsAction(MenuItem menuItem, int showAs) {
		// Below API level 11 nothing is attempted and the method returns false.
		if (ApiLevelUtil.API_LEVEL >= 11) {
			// setShowAsAction is resolved by reflection and cached
			if (SHOW_AS_ACTION_METHOD == null) {
				try {
					SHOW_AS_ACTION_METHOD = MenuItem.class.getMethod("setShowAsAction", new Class[] { int.class });
				} catch (NoSuchMethodException ex) {
					Logger.getLogger(MenuItemUtil.class.getName()).log(Level.SEVERE, null, ex);
				} catch (SecurityException ex) {
					Logger.getLogger(MenuItemUtil.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			if (SHOW_AS_ACTION_METHOD != null) {
				try {
					// The int is boxed to an Integer for invoke and unboxed to match the int
					// parameter.
					SHOW_AS_ACTION_METHOD.invoke(menuItem, showAs);
					return true;
				} catch (IllegalAccessException ex) {
					Logger.getLogger(MenuItemUtil.class.getName()).log(Level.SEVERE, null, ex);
				} catch (IllegalArgumentException ex) {
					Logger.getLogger(MenuItemUtil.class.getName()).log(Level.SEVERE, null, ex);
				} catch (InvocationTargetException ex) {
					Logger.getLogger(MenuItemUtil.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		// Returned for an old API level, a failed method lookup or a failed invoke; each failure
		// has already been logged as SEVERE.
		return false;
	}
}
