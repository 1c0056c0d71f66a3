/*
 * Creates one Volley RequestQueue on first use and returns that same instance to every caller. The
 * method is synchronized, so concurrent first calls still create only one queue.
 */
package com.nortero.beauty360.net.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {

    private static RequestQueue requestQueue;

    /**
     * 整个进程共用一个请求队列
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Uses the application context so the shared queue does not hold the caller's
            // Activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
