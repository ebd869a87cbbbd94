/*
 * Static helpers around Android resources and system services. Resource ids are resolved by name
 * through reflection on the package's generated R classes and memoized in a process-wide map.
 * Screen, orientation, feature and power queries read framework state, several through reflection
 * behind API-level checks, so failures fall back to a fixed default. Two SharedPreferences files,
 * one world-readable and one private, are opened on first request through the application context
 * and then held in static fields. It also finds the image whose path sorts last under an
 * external-storage folder.
 */
package com.dorlavia.android.util.resource;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import com.dorlavia.android.util.log.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Utilitaires de resource android
 * 
 *
 */
public class ResourceUtil {

	/**
	 * Keys are the R class name followed by the field name; misses are stored as null, so a failed
	 * lookup is not retried.
	 */
	private static final HashMap<String, Integer> RESOURCE_CACHE = new HashMap<String, Integer>();

	private static final String PRIVATE_DATA_NAME = "private";
	private static final String PUBLIC_DATA_NAME = "public";

	private static SharedPreferences publicSharedPreferences;
	private static SharedPreferences privateSharedPreferences;
	private static final String TAG = LogUtil.getUtilTagForClass(ResourceUtil.class);
	
	/**
	 * Computed once per process; after that the context argument is ignored.
	 */
	private static Boolean IS_TABLET;
	
	@TargetApi(4)
	public static boolean isTablet(Context	 context){
		
		if(IS_TABLET == null && ApiLevelUtil.API_LEVEL >= 4){
			try{
				Configuration config = context.getResources().getConfiguration();
				int screenLayout = (Integer)Configuration.class.getDeclaredField("screenLayout").get(config);
			    // Large and xlarge layouts count as tablet, since the size constants rise from
			    // small to normal, large and xlarge.
			    IS_TABLET = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			} catch(Exception ignore){
				LogUtil.e(TAG, ignore);
			}
		}
		if(IS_TABLET == null){
			// Falls back to false below API 4 or when reflection failed, and because it is stored,
			// that answer is kept for the process.
			IS_TABLET = false;
		}
		return IS_TABLET;
	}
	
	public static boolean isManifestOrientationIsUnspecifiedOrNoSensor(Activity activity){
		// Defaults to true when the activity's info cannot be found.
		boolean result = true;
		try {
			ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			result = activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				|| activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		} catch (PackageManager.NameNotFoundException ex) {
			LogUtil.e(TAG, ex);
		}
		return result;
	}

	public static boolean isOrientationReverseSupport(Activity activity) {
		System.out.println("activity.getRequestedOrientation() :" + activity.getRequestedOrientation());
		boolean result;
		switch(activity.getRequestedOrientation()){
			case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}
	
	public static boolean hasSystemFeatureSafe(Context context, String feature, int apiLevelSupportFeature) {
		// The feature is reported present below API 5, below the level given for the feature, or
		// when the reflective call throws.
		boolean result = true;
		if (ApiLevelUtil.API_LEVEL >= 5
				&& ApiLevelUtil.API_LEVEL >= apiLevelSupportFeature) {
			PackageManager packageManager = context.getPackageManager();
			try {
				java.lang.reflect.Method method = PackageManager.class
						.getDeclaredMethod("hasSystemFeature",
								new Class[] { String.class });
				result = (Boolean) method.invoke(packageManager,
						new Object[] { feature });
			} catch (Throwable ignore) {
				LogUtil.e(TAG, ignore);
			} 
		}
		return result;
	}
	
	public static boolean isDefaultPortraitOrientation(Context context){
		boolean isDefaultPortraitOrientation = true;
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null){
			Display display = windowManager.getDefaultDisplay();
			if(display != null){
				// Uses the display's width and height at call time; equal sides give false.
				isDefaultPortraitOrientation = display.getWidth() < display.getHeight();
			}
		}
		return isDefaultPortraitOrientation;
	}

	public static int getDrawable(Context context, String icName) {
		return getResource(context, "drawable", icName);
	}

	public static int getRaw(Context context, String rawName) {
		return getResource(context, "raw", rawName);
	}

	public static int getString(Context context, String strName) {
		return getResource(context, "string", strName);
	}

	public static int getAnim(Context context, String strName) {
		return getResource(context, "anim", strName);
	}

	public static String getI18nString(Context context, String strName) {
		// An unknown name resolves to -1, for which getString throws Resources.NotFoundException.
		return context.getResources().getString(getString(context, strName));
	}

	/** Retourne une resource du package
	* @param context le context
	* @param subClassName nom de la sous-classe (drawable, string, etc.).
	* @param attributeKey la clé d'attribut pour laquelle l'id doit être retourné.
	* @return l'id du projet ou -1 si non trouvé.
	**/
	private static int getResource(Context context, String subClassName, String attributeKey){
		String packageName = context.getPackageName();
		// Packages starting with this prefix are resolved against the ".free" package's R class.
		// For example, "com.dorlavia.x" reads "com.dorlavia.x.free.R$drawable".
		if(packageName.startsWith("com.dorlavia")
				&& !packageName.endsWith(".free")){
			// A package name that already ends in .free is used as it stands.
			packageName = packageName + ".free";
		}
		return getResource(packageName, subClassName, attributeKey);
	}
	
	/** Retourne une resource du package
	* @param rClassName la classe avec les ids
	* @param subClassName nom de la sous-classe (drawable, string, etc.).
	* @param attributekey la clé d'attribut pour laquelle l'id doit être retourné.
	* @return l'id du projet ou -1 si non trouvé.
	**/
	private static int getResource(String rClassName, String subClassName, String attributekey){
		// For example, package p with drawable and icon gives class p.R$drawable and cache key
		// p.R$drawableicon.
		String name = rClassName + ".R$" + subClassName;
		String key = name + attributekey;
		Integer id = null;
		
		if(RESOURCE_CACHE.containsKey(key)){
			id = RESOURCE_CACHE.get(key);
		} else {
			try{  
				Class R = Class.forName(name);
				Field field = R.getDeclaredField(attributekey);
				id = (Integer)field.get(null);
			} catch (NoSuchFieldException ignore){
				LogUtil.d(TAG, ignore);
			} catch (ClassNotFoundException ignore) {
				LogUtil.d(TAG, ignore);
			} catch(Exception ignore) {
				LogUtil.e(TAG, ignore);
			}
			RESOURCE_CACHE.put(key, id);
		}   
		// A cached or freshly found null becomes -1, the value callers receive for unknown names.
		if(id == null){
			id = -1;
		}
       	return id;
    }  
	
	/**
	 * Retourne les préférences public
	 * @param context Context
	 * @return SharedPreferences
	 */
	@SuppressLint("WorldReadableFiles")
	public static SharedPreferences getPublicPreferences(Context context){
		if(publicSharedPreferences == null){
			// The first call's instance is kept for the process, so every later caller shares it.
			publicSharedPreferences = getSharedPreferences(context, PUBLIC_DATA_NAME, Context.MODE_WORLD_READABLE);
		}
		return publicSharedPreferences;
	}
	
	/**
	 * Retoure les préférences privés
	 * @param context
	 * @return
	 */
	public static SharedPreferences getPrivatePreferences(Context context){
		if(privateSharedPreferences == null){
			privateSharedPreferences = getSharedPreferences(context, PRIVATE_DATA_NAME, Context.MODE_PRIVATE);
		}		
		return privateSharedPreferences;
	}
	
	private static SharedPreferences getSharedPreferences(Context context, String dataName, int mode){
		// The application context is used so the static preferences hold no reference to an
		// activity.
		Context appContext = context.getApplicationContext();
		return appContext.getSharedPreferences(dataName, mode);
	}
	
	public static Uri getLastExternalUri(android.app.Activity activity, String libraryPath){
	    Cursor cursor = null;
	    try {
	    	// Selects images whose DATA path starts with the folder under external storage, sorted
	    	// by path ascending, so the last row is the path that sorts highest.
	    	cursor = activity.getContentResolver().query(
	    			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		    		new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID },
			    	MediaStore.Images.Media.DATA + " like ?", 
			    	new String[] {new File(Environment.getExternalStorageDirectory(), libraryPath).getPath() + "%"},
			    	MediaStore.Images.Media.DATA + " ASC");
	    	
		    // On an empty result moveToLast returns false, and the count check below stops any
		    // read.
		    cursor.moveToLast();
		    
		    if (cursor.getCount() > 0) {
		    	int indexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		    	// The projection puts _ID second, so its index is 1; an index of 0 or below
		    	// returns null.
		    	if (indexId <= 0) {
		            return null;
		        }
		        int id = cursor.getInt(indexId);
		        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		    }
			
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
        return null;
	}
	
	public static boolean isScreenOn(Context context){
		boolean result = true;
		// Below API 7, or when the reflective call fails, the screen is reported as on.
		if(ApiLevelUtil.API_LEVEL >= 7){
			PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			try {
				java.lang.reflect.Method method = PowerManager.class.getDeclaredMethod("isScreenOn");
				result = (Boolean)method.invoke(manager);
			} catch (Throwable ex) {
				LogUtil.e(TAG, ex);
			} 
		}
		return result;
	}
	
	public static boolean isLockScreen(Context context){
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard is showing and restricting input.
		return km.inKeyguardRestrictedInputMode();
	}
}
