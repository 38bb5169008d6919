/*
 * Builds one native-ad asset entry from a flat JSON object by picking a single field according to
 * a numeric data type and storing it under the key expected for that kind of asset. Image types 1,
 * 2, 6 and 7 add a fixed w and h next to a url, types 3, 4, 8 and 9 store a value, and type 5
 * stores a text. Any other type falls back to storing the title as text.
 */
package com.socdm.d.adgeneration.mediation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class NativeAssetMap extends HashMap {

    /**
     * A missing field makes getString throw JSONException out of the constructor, so no partly
     * filled map is returned. For example, type 6 yields w=600, h=360 and the url from big_image,
     * but without a big_image key it throws instead.
     */
    public NativeAssetMap(final JSONObject asset, final int dataType) throws JSONException {
        switch (dataType) {
            case 1: {
                this.put("w", 576);
                this.put("h", 304);
                this.put("url", asset.getString("img_card"));
                break;
            }
            case 2: {
                this.put("w", 300);
                this.put("h", 300);
                this.put("url", asset.getString("img_square"));
                break;
            }
            case 3: {
                this.put("value", asset.getString("description"));
                break;
            }
            case 4: {
                this.put("value", asset.getString("link_text"));
                break;
            }
            case 5: {
                this.put("text", asset.getString("title"));
                break;
            }
            case 6: {
                this.put("w", 600);
                this.put("h", 360);
                this.put("url", asset.getString("big_image"));
                break;
            }
            case 7: {
                this.put("w", 160);
                this.put("h", 160);
                this.put("url", asset.getString("small_image"));
                break;
            }
            case 8: {
                this.put("value", asset.getString("pr_sponsor_text"));
                break;
            }
            case 9: {
                this.put("value", asset.getString("content"));
                break;
            }
            default:
                this.put("text", asset.getString("title"));
                break;
        }
    }
}
