/*
 * Application subclass holding process-wide objects. onCreate sets the static instance, so
 * getInstance returns null until it has run. The Volley request queue and the image loader are
 * created on first use. The image loader shares that queue and keeps bitmaps in a small in-memory
 * cache. The class also keeps a Property listing cache that screens hand to each other, and a
 * public list of search items. Requests added through addRequest or addRequestWithTag get a tag
 * and a common retry policy before they are queued.
 */
package com.obrevik.OBREVIK;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import app.listing.Property;
import app.listing.SearchItem;
import app.ui.AnalyticsWrapper;

public class GlobalState extends Application {

    private static GlobalState instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    public static synchronized GlobalState getInstance() {
        return instance;
    }

    private Property listingCache;

    public ArrayList<SearchItem> listings = new ArrayList<SearchItem>();

    public <T> void addRequest(Request<T> request) {
        addRequestWithTag(request, "VolleyDefault");
    }
    public <T> void addRequestWithTag(Request<T> request, String tag) {
        // An empty or null tag falls back to "VolleyDefault", the same tag addRequest uses.
        request.setTag(TextUtils.isEmpty(tag) ? "VolleyDefault" : tag);
        // 7000 ms initial timeout, 2 retries and a backoff multiplier of 1.0, so a request gets up
        // to three attempts of 7000 ms each.
        request.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 1.0F));
        VolleyLog.d("Adding request to queue: %s", request.getUrl());
        getRequestQueue().add(request);
    }
    
    public ImageLoader getImageLoader() {
    	if (imageLoader == null) {
    		imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With the default entry size, LruCache counts entries, so at most 10 bitmaps are
                // kept, keyed by URL, and the least recently used one is evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(10);
                @Override
                public Bitmap getBitmap(String url) {
                	return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                	cache.put(url, bitmap);
                }
            });
    	}
    	return imageLoader;
    }
    
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

    /**
     * Gets the shared listing cache
     *
     * @return the listing cache, or null if none was set
     */
	public Property getListingCache() {
	    return listingCache;
    }

    /**
     * Sets the shared listing cache
     */
    public void setListingCache(Property listingCache) {
	    this.listingCache = listingCache;
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // Must be set before analytics starts, which receives it through getInstance.
        instance = this;
        // initialize analytics
        AnalyticsWrapper.initialize(getInstance());
	}

}
