/*
 * Pins NativeAssetMap, the map built from an ad's JSON and a data-type number. Image types fill w,
 * h and url with fixed sizes, text-like types fill value, and the title type fills text. An
 * unknown number, 42 here, is expected to fall back to the title mapping.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NativeAssetMap: which JSON key each data type reads and which map keys it fills. */
@RunWith(RobolectricTestRunner.class)
public class LibNativeAssetMapTest {
    @Test
    public void eachDataTypeReadsItsKey() throws Exception {
        JSONObject ad = new JSONObject("{\"img_card\":\"c\",\"img_square\":\"s\",\"description\":\"d\",\"link_text\":\"l\","
                + "\"title\":\"t\",\"big_image\":\"b\",\"small_image\":\"m\",\"pr_sponsor_text\":\"p\",\"content\":\"x\"}");
        // One object carries every key, so each type is checked against the same input; for
        // example, type 1 reads img_card and pairs it with the size 576 by 304.
        assertEquals(Map.of("w", 576, "h", 304, "url", "c"), new NativeAssetMap(ad, 1));
        assertEquals(Map.of("w", 300, "h", 300, "url", "s"), new NativeAssetMap(ad, 2));
        assertEquals(Map.of("value", "d"), new NativeAssetMap(ad, 3));
        assertEquals(Map.of("value", "l"), new NativeAssetMap(ad, 4));
        assertEquals(Map.of("text", "t"), new NativeAssetMap(ad, 5));
        assertEquals(Map.of("w", 600, "h", 360, "url", "b"), new NativeAssetMap(ad, 6));
        assertEquals(Map.of("w", 160, "h", 160, "url", "m"), new NativeAssetMap(ad, 7));
        assertEquals(Map.of("value", "p"), new NativeAssetMap(ad, 8));
        assertEquals(Map.of("value", "x"), new NativeAssetMap(ad, 9));
        assertEquals(Map.of("text", "t"), new NativeAssetMap(ad, 42));
    }

    @Test(expected = JSONException.class)
    public void aMissingKeyThrows() throws Exception {
        // A missing key throws instead of giving an empty or partial map; type 6 needs big_image,
        // which this object lacks.
        new NativeAssetMap(new JSONObject("{\"title\":\"t\"}"), 6);
    }
}
