/*
 * Appends each map entry to a URL as key=value, percent-encoding both sides with Uri.encode and
 * choosing '?' or '&' as the separator from the text built so far.
 */
package app.util;

import android.net.Uri;

import java.util.Map;

/**
 * 在地址后拼上查询参数
 */
public class UrlBuilder {

    public static String build(String baseUrl, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(baseUrl);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            char last = sb.charAt(sb.length() - 1);
            if (sb.indexOf("?") < 0) {
                sb.append('?');
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
            // String.valueOf turns a null value into the text null.
            sb.append(Uri.encode(entry.getKey())).append('=')
                    .append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }
}
