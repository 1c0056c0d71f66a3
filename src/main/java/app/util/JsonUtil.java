/*
 * Turns JSON text into typed objects through one shared Gson instance; the Type or TypeToken must
 * carry the generic element type of the list.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * 将json数组解析成列表
     */
    public static <T> T parseList(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseList(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }
}
