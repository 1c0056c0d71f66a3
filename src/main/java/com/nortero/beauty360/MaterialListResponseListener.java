/*
 * Receives the category-list JSON from Volley and submits a MaterialListParseTask to a freshly
 * created cached thread pool, so parsing and fragment building run off the callback thread.
 */
package com.nortero.beauty360;

import com.android.volley.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MaterialListResponseListener implements Response.Listener<JSONObject> {


    public final MaterialListWithTypeActivity activity;

    public MaterialListResponseListener(MaterialListWithTypeActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResponse(JSONObject response) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new MaterialListParseTask(this, response));
    }
}
