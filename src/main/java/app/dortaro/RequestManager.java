/*
 * Lazily creates one Volley RequestQueue per process behind a synchronized singleton and lets
 * callers enqueue requests on it. The constructor also builds an ImageLoader over the queue with a
 * 20-entry, URL-keyed LruCache of bitmaps.
 */
package app.dortaro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestManager instance;
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive. getRequestQueue uses it when it has to create the queue.
     */
    private static Context appContext;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();

        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(20);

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

    /**
     * Synchronized so that concurrent first calls cannot build two instances. The context matters
     * only on the first call; later calls ignore it.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public  <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // The constructor fills this on first use; the null check creates the queue only if it is
        // still missing.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
