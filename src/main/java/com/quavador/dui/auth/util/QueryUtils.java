/*
 * Converts between URL query strings and Bundles of string pairs, and shows a simple alert dialog.
 */
package com.quavador.dui.auth.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

public class QueryUtils {
    public static Bundle parseQuery(String query) {
        Bundle bundle = new Bundle();
        if (query != null) {
            String[] items = query.split("&");
            for (String item : items) {
                // Splits on the first "=" only. For example, "a=1&b=x=y&c&d=" yields a="1" and
                // b="x=y"; c has no "=" and d has an empty value, so both are dropped.
                String[] pairs = item.split("=", 2);
                if (pairs != null && pairs.length == 2) {
                    String key = pairs[0];
                    String value = pairs[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        // Decoding happens after splitting, so an encoded "&" or "=" inside a
                        // value survives; a repeated key keeps its last value.
                        bundle.putString(URLDecoder.decode(key), URLDecoder.decode(value));
                    }
                }
            }
        }

        return bundle;
    }

    public static String buildQuery(Bundle params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Pairs follow the order of the Bundle's key set, which need not match insertion
            // order.
            Iterator<String> keys = params.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.getString(key);
                // Bundle.getString returns null for missing or non-String entries, so those keys
                // are skipped. If all keys are skipped, the result is "" rather than null.
                if (value == null) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(value));
            }

            return sb.toString();
        }
        return null;
    }

    public static void showDialog(Context context, String title, String msg) {
        AlertDialog alertDialog = (new AlertDialog.Builder(context)).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
