/*
 * Decodes app resource images once per resource id and hands back the same Bitmap on later calls.
 * getCategoryBitmap first turns a category id into a resource id, then uses the same cache as
 * getBitmap.
 */
package com.obrenor.mobile.android.library.tmcheckout.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.tmcheckout.resource.AbstractCategoryResource;

import java.util.HashMap;
import java.util.Map;

public enum ResourceImageManager {
	INSTANCE;

	private final Map<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	public Bitmap getBitmap(int rsid, Context context) {
		Bitmap bm = cache.get(rsid);
		// A failed decode stores null, and since a null entry looks like a miss, the next call
		// decodes again.
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), rsid);
			cache.put(rsid, bm);
		}
		return bm;
	}
	
	public Bitmap getCategoryBitmap(int categoryId, Context context) {
		AbstractCategoryResource categoryResource = TmToolkitCheckout.getTmApp().getCategoryResource();
		// The result keys the shared cache, so this and getBitmap with the same id return one
		// Bitmap.
		int rsid = categoryResource.getCategoryImageRsid(categoryId);
		Bitmap bm = cache.get(rsid);
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), rsid);
			cache.put(rsid, bm);
		}
		return bm;
	}
}
