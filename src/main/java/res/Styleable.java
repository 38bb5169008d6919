/*
 * Constant aliases for three generated attribute arrays, so other code can take them from here
 * instead of from R.
 */
package res;

import jp.emprise.android.x2chGear.R;

/**
 * The attribute arrays of the ad views, from values/attrs.xml.
 */
public final class Styleable {
    public static final int[] AdBaseView = R.styleable.AdBaseView;
    public static final int[] AdAdgView = R.styleable.AdAdgView;
    public static final int[] AdAps2AdgView = R.styleable.AdAps2AdgView;

    private Styleable() {
    }
}
