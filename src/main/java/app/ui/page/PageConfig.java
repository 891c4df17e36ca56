/*
 * Builds a flat layout-and-content description of a page from one JSON object. parseJson reads
 * integer sizes and styling, then Base64-encoded strings passed through decodeBase64, an array of
 * encoded tags and two flags, all under keys produced by StringDecoder. Every key it reads is
 * required: a missing key or wrong type throws, the catch logs it, and the caller receives null
 * instead of a partly filled object.
 */
package app.ui.page;

import app.text.StringDecoder;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageConfig {
    public int width, height;
    public int columns, rowCount;
    public int marginTop, paddingLeft, paddingRight, spacing;
    public int gravity, textSize, textColor;
    public String label, imageUrl, title, subtitle, detailUrl, iconUrl;
    /**
     * Filled only by parseJson; each entry is the Base64-decoded form of one JSON array element.
     */
    public List<String> tags;
    public boolean showBadge, enabled;

    // 简单的Base64解码，失败时返回空字符串
    public static String decodeBase64(String input) {
        if (TextUtils.isEmpty(input))
            return "";
        try {
            // Bytes become text in the platform default charset; for example "YWJj" gives "abc",
            // while input that is not Base64 makes decode throw and yields "".
            return new String(android.util.Base64.decode(input.getBytes(), android.util.Base64.DEFAULT));
        } catch (Exception e) {
            return "";
        }
    }

    // 解析JSON配置
    public static PageConfig parseJson(String json) {
        // Fields are assigned in order, and the first failing read skips all later ones before the
        // catch discards this object.
        PageConfig item = new PageConfig();
        try {
            // Text that is not a JSON object throws here and goes straight to the catch.
            JSONObject obj = new JSONObject(json);

            // 基础配置
            item.width = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.height = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.columns = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            // 只读取不保存，字段缺失时抛出异常
            obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.rowCount = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            // Like the earlier unsaved read, this value is only checked for presence and type.
            obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.marginTop = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.paddingLeft = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.paddingRight = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.spacing = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.gravity = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.textSize = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.textColor = obj.getInt(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));

            // Base64字符串字段
            item.label = decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            item.imageUrl = decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            item.title = decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            item.subtitle = decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            // Decoded and thrown away, so this key must exist though its value is not kept.
            decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            item.detailUrl = decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            item.iconUrl = decodeBase64(obj.getString(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, "")))));
            // tags解析
            JSONArray tagsArray = obj.getJSONArray(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            // getJSONArray throws when the key is missing or not an array, so past it tags gets a
            // fresh list, left empty for [].
            if (tagsArray != null) {
                item.tags = new ArrayList<String>();
                for (int i = 0; i < tagsArray.length(); i++) {
                    String tagStr = tagsArray.getString(i);
                    // Elements are decoded in array order; an invalid one becomes "" instead of
                    // being dropped, so tags keeps the array's length.
                    item.tags.add(decodeBase64(tagStr));
                }
            }

            item.showBadge = obj.getBoolean(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            item.enabled = obj.getBoolean(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
            // Read only to require the key; the value is not stored.
            obj.getBoolean(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
        } catch (Exception e) {
            // Logs the exception text at info level under a tag that also comes from
            // StringDecoder.
            Log.i(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))), e.toString());
            // Returning null means no caller sees fields set before the failure.
            item = null;
        }

        return item;
    }
}
