package com.nortero.beauty360;

import com.nortero.beauty360.net.volley.VolleyCallbacks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MaterialListResponseListener implements VolleyCallbacks.SuccessListener<JSONObject> {


    public final MaterialListWithTypeActivity activity;

    public MaterialListResponseListener(MaterialListWithTypeActivity paramActivity) {
        this.activity = paramActivity;
    }


    @Override
    public void onSuccess(JSONObject paramJSONObject) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new MaterialListParseTask(this, paramJSONObject));
    }
}
