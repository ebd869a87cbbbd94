/*
 * Loads drawables and bitmaps from resources and keeps them in a per-instance SparseArray cache
 * keyed by derived ints, each entry a Pair of the object and an optional ScaleResult. Level-list
 * drawables are built from resources named name_0 onward through ResourceUtil and downscaled with
 * GraphicsUtil to fit requested bounds. On OutOfMemoryError they are rebuilt with bounds shrunk to
 * 80%, up to six times. The constructor flag turns caching off entirely: every lookup then misses
 * and every put is dropped. Bitmaps use resource id plus 335 as key, drawables its negation, level
 * lists a name-and-bounds formula.
 */
package com.dorlavia.android.util.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.Log;
import android.util.SparseArray;

import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.graphics.GraphicsUtil.ScaleResult;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.util.Pair;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Gestionnaire de ressource
 * 
 *
 */
public class ResourceManager {

	private final Context context;
	
	/**
	 * Values are stored as Pair of object and ScaleResult: get returns only the pair's key, while
	 * getPair returns the whole pair.
	 */
	private final SparseArray<Pair<Object, ScaleResult>> cache = new SparseArray<Pair<Object, ScaleResult>>();
	
	private final boolean cacheEnabled;

	private static final String LOG = LogUtil.getUtilTagForClass(ResourceManager.class);	

	/**
	 * Constructeur du manager
	 * @param context Context
	 * @param cacheEnabled Mise en cache des resources statiques
	 */
	public ResourceManager(Context context, boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
		this.context = context;
	}

	/**
	 * Créé une mise en cache des resources
	 * @param context Context
	 */
	public ResourceManager(Context context) {
		this(context, true);
	}

	/**
	 * 
	 * Instantiate LevelListDrawable
	 * 
	 * @param levelListDrawableName name LevelListDrawable
	 * @param levelListSize number of images
	 * @return
	 */	
    public Pair<LevelListDrawable, ScaleResult> getLevelListDrawable(String levelListDrawableName, int levelListSize) {
    	// Bounds of -1 fail the positive-size test below, so every image keeps its native size.
    	return getLevelListDrawable(levelListDrawableName, levelListSize, -1, -1);
    }
	
	/**
	 * 
	 * Instantiate LevelListDrawable
	 * 
	 * @param levelListDrawableName name LevelListDrawable
	 * @param levelListSize number of images
	 * @param width maximum width
	 * @param height maximum height
	 * @return
	 */
    public Pair<LevelListDrawable, ScaleResult> getLevelListDrawable(String levelListDrawableName, int levelListSize, int width, int height) {
		return getLevelListDrawable(levelListDrawableName, levelListSize, width, height, 0);
	}

    /**
     * 
     * Créé un Bitmap et scale s'il depasse la taille max
     * 
     * @param drawableResource ressource
     * @param width maximum width
     * @param height maximum height
     * @return
     */
    public Pair<Bitmap, ScaleResult> createScaleSizeMaxBitmap(int drawableResource, int width, int height){
		
		Resources res = this.context.getResources();
		Bitmap bitmapSrc = GraphicsUtil.createBitmap(res, drawableResource);
		
		ScaleResult scaleResult = GraphicsUtil.createScaleResult(width, height, bitmapSrc);
		// A scale of 1 or more means no shrink is needed, and the result is then rebuilt from the
		// bitmap's own width and height instead of the requested bounds.
		if(scaleResult.scale >= 1){
			scaleResult = GraphicsUtil.createScaleResult(bitmapSrc.getWidth(), bitmapSrc.getHeight(), bitmapSrc);
			Log.i(LOG, "no rescale " + scaleResult.scale + " " + width + " " + height);
		} else {
			Log.i(LOG, "rescale to " + scaleResult.scale + " " + scaleResult.width + " " + scaleResult.height);
		}

		Pair<Bitmap, ScaleResult> result;
		// Only an exact scale of 1 keeps the decoded bitmap; any other value creates a scaled copy
		// and recycles the source, so callers never get a recycled bitmap back.
		if(scaleResult.scale == 1){
			//scale = 1 image size are ok
			result = new Pair<Bitmap, ScaleResult>(bitmapSrc, scaleResult);
		} else {
			//scale != 1 image size must be scaled
			Bitmap dstbmp = GraphicsUtil.createScaledBitmap(bitmapSrc, scaleResult);
			bitmapSrc.recycle();
			result = new Pair<Bitmap, ScaleResult>(dstbmp, scaleResult);
		}
		
		return result;
	}

	/**
	 * 
	 * Instantiate LevelListDrawable
	 * 
	 * @param levelListDrawableName name LevelListDrawable
	 * @param levelListSize number of images
	 * @param width maximum width
	 * @param height maximum height
	 * @param count number of try of rescale
	 * @return
	 */
	private Pair<LevelListDrawable, ScaleResult> getLevelListDrawable(String levelListDrawableName, int levelListSize, int width, int height, int count) {

		// Runs before each build, including every OutOfMemoryError retry, because retries re-enter
		// this method.
		System.gc();

		// The key depends on name, count and the requested bounds.
		Integer hashCode = (getHashCode(levelListDrawableName, levelListSize) * 31 + width) * 31 + height;
		// For example, name hash 0, size 3 and bounds 100x200 give ((22448*31+100)*31)+200 in
		// wrapping int arithmetic.
		Pair<LevelListDrawable, ScaleResult> result = getPairByHashCode(hashCode);
		if (result == null) {
			Resources res = this.context.getResources();
			ScaleResult scaleResult = null;
			LevelListDrawable drawable = new LevelListDrawable();

			for (int i = 0; i < levelListSize; i++) {
				// Levels are looked up as name_0 through name_(size-1); a name that is not found
				// resolves to -1.
				int drawableResource = ResourceUtil.getDrawable(this.context, levelListDrawableName + "_" + i);
				try {
					Bitmap bitmapSrc = GraphicsUtil.createBitmap(res, drawableResource);

					// The scale comes from the first decoded image and is reused for every later
					// level, so later images of another size are scaled by that same factor.
					if (scaleResult == null) {

						if (width > 0 && height > 0) {
							scaleResult = GraphicsUtil.createScaleResult(width, height, bitmapSrc);
						}
						// Without positive bounds, or when the image already fits, the scale is
						// rebuilt from the image's own size; if this first bitmap is null the
						// scale stays null and the next level tries again.
						if (scaleResult == null || scaleResult.scale >= 1) {
							if (bitmapSrc != null) {
								//scaleResult = null, width & height = size max
								scaleResult = GraphicsUtil.createScaleResult(bitmapSrc.getWidth(), bitmapSrc.getHeight(), bitmapSrc);
								Log.i(LOG, "no rescale " + scaleResult.scale + " " + width + " " + height);
							}
						} else {
							Log.i(LOG, "rescale to " + scaleResult.scale + " " + width + " " + height);
						}
					}
					// While the scale is still null nothing is added for this level, so the level
					// list can have gaps.
					if(scaleResult != null){
						if(scaleResult.scale == 1){
							//scale = 1 image size are ok
							drawable.addLevel(i, i, createBitmapDrawable(res, bitmapSrc));
						} else {
							//scale != 1 image size must be scaled
							if(bitmapSrc != null){
								Bitmap dstbmp = GraphicsUtil.createScaledBitmap(bitmapSrc, scaleResult);
								bitmapSrc.recycle();
								drawable.addLevel(i, i, createBitmapDrawable(res, dstbmp));
							}
						}
					}
				} catch (OutOfMemoryError ignore) {
					Log.i(LOG, "try rescale to " + width + " " + height);
					if(count < 6){
						// Each retry shrinks both bounds to 80% and restarts the list from level
						// 0, discarding the partial drawable: for example 500x400 becomes 400x320,
						// then 320x256. Counts 0 to 5 retry, so the error is rethrown at the
						// seventh failure. The result is cached under the shrunk bounds' key, so a
						// later call with the original bounds misses the cache.
						float w = width * 0.8f;
						float h = height * 0.8f;
						return getLevelListDrawable(levelListDrawableName, levelListSize, (int)w, (int)h, count+1);
					}
					throw ignore;
				}
			}
			// The pair carries the first image's scale, or null when no level decoded.
			result = new Pair<LevelListDrawable, ScaleResult>(drawable, scaleResult);
			put(hashCode, result);
		}
		return result;
	}

	/**
	 * Shared by all instances and looked up on first use at API level 4 or above.
	 */
	private static Constructor bitmapDrawableConstructor;
	
	/**
	 * 
	 * Instantiate BitmapDrawable
	 * 
	 * @param res Resources
	 * @param bitmap bitmap
	 * @return
	 */
	private static BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap){
		BitmapDrawable bitmapDrawable = null;
		// At API 4 and above the Resources-taking constructor is reached by reflection; if the
		// lookup or the call fails, or on older levels, the single-argument constructor is used
		// instead.
		if(ApiLevelUtil.API_LEVEL >= 4){
			if(bitmapDrawableConstructor == null){
				try{
					Class levelListDrawableClass = BitmapDrawable.class;
					Class[] parameterTypes = new Class[2];
					parameterTypes[0] = Resources.class;
					parameterTypes[1] = Bitmap.class;
					bitmapDrawableConstructor = levelListDrawableClass.getConstructor(parameterTypes);
				} catch(Exception ex){
					LogUtil.e(LOG, ex);
				}
			}
			if(bitmapDrawableConstructor != null){
				try{
					bitmapDrawable = (BitmapDrawable)bitmapDrawableConstructor.newInstance(res, bitmap);
				} catch(Exception ex){
					LogUtil.e(LOG, ex);
				}
			}
		}
		if(bitmapDrawable == null){
			bitmapDrawable = new BitmapDrawable(bitmap);
		}
		return bitmapDrawable;
	}
	
	/**
	 * Unlike the level list, names here run from name_1 to name_size, and nothing is cached or
	 * scaled.
	 */
	public List<Drawable> getListDrawable(String drawableName, int drawableSize) {
		ArrayList<Drawable> listDrawable = new ArrayList<Drawable>();
		Resources res = this.context.getResources();
		for (int i = 0; i < drawableSize; i++) {
			int drawableResource = ResourceUtil.getDrawable(this.context, drawableName + "_" + (i + 1));
			listDrawable.add(res.getDrawable(drawableResource));
		}
		return listDrawable;
	}

	public Drawable getDrawable(int drawableResource) {

		// Negating the key separates drawables from bitmaps of the same id: id 1000 gives bitmap
		// key 1335 and drawable key -1335.
		Integer hashCode = -getHashCode(drawableResource);
		Drawable result = get(hashCode);

		if (result == null) {
			Resources res = this.context.getResources();
			result = res.getDrawable(drawableResource);
			put(hashCode, result);
		}

		return result;
	}

	public Bitmap getBitmap(int drawableResource) {

		Integer hashCode = getHashCode(drawableResource);
		Bitmap result = get(hashCode);

		if (result == null) {
			Resources res = this.context.getResources();
			result = GraphicsUtil.createBitmap(res, drawableResource);
			put(hashCode, result);
		}

		return result;
	}

	private int getHashCode(String drawableName, int drawableXxxSize) {
		// A null name hashes as 0, so name hash 0 and size 3 give 67*335+3 = 22448.
		int hashCode = drawableName != null ? drawableName.hashCode() : 0;
		hashCode = 67 * (hashCode + 335) + drawableXxxSize;
		return hashCode;
	}

	private int getHashCode(int drawableResource) {
		int hashCode = drawableResource;
		hashCode += 335;
		return hashCode;
	}

	/**
	 * Returns false whenever caching is disabled, even right after putBitmap, because puts are
	 * then dropped.
	 */
	public boolean hasBitmap(int drawableResource) {

		return (get(getHashCode(drawableResource)) != null);
	}

	public void putBitmap(int drawableResource, Bitmap bitmap) {

		put(Integer.valueOf(getHashCode(drawableResource)), bitmap);
	}

	public void putBitmap(int drawableResource, Bitmap bitmap, ScaleResult scaleResult) {

		// Storing the scale with the bitmap lets getPair return both for the same resource id.
		put(Integer.valueOf(getHashCode(drawableResource)), bitmap, scaleResult);
	}

	@SuppressWarnings("unchecked")
	private <T> T get(Integer hashCode) {

		T result = null;
		Pair<T, ScaleResult> pair = null;

		if (cacheEnabled) {
			pair = (Pair<T, ScaleResult>) getPairByHashCode(hashCode);
		}

		if (pair != null) {
			result = pair.getKey();
		}

		return result;
	}

	/**
	 *  
	 * Pour récuperer Drawable avec scale
	 * @param drawableResource Ressource
	 * @return Drawable et scale
	 */
	@SuppressWarnings("unchecked")
	public <T> Pair<T, ScaleResult> getPair(Integer drawableResource) {

		// Uses the bitmap key (id + 335), so only entries from getBitmap and putBitmap are found
		// here, not drawables or level lists.
		return (Pair<T, ScaleResult>) getPairByHashCode(getHashCode(drawableResource));
	}

	@SuppressWarnings("unchecked")
	private <T> Pair<T, ScaleResult> getPairByHashCode(Integer hashCode){
		
		T result = null;

		if (cacheEnabled) {
			// SparseArray.get returns null for absent keys; the Integer key is unboxed.
			result = (T) cache.get(hashCode);
		}
		return (Pair<T, ScaleResult>) result;
	}
	
	private void put(Integer hashCode, Object value) {

		put(hashCode, value, null);
	}

	private void put(Integer hashCode, Object value, ScaleResult scaleResult) {

		if (cacheEnabled) {
			put(hashCode, new Pair<Object, ScaleResult>(value, scaleResult));
		}
	}

	private void put(Integer hashCode, Pair pair) {

		if (cacheEnabled) {
			cache.put(hashCode, pair);
		}
	}
	
	/**
	 * Does nothing: the cache is kept.
	 */
	public void clear(){
	}

}
