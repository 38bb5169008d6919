/*
 * Returns the float setting picked by a kind fixed at construction. For kind 5, if the font scale
 * setting is absent, the scale from the current configuration is returned instead.
 */
package common;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads one device value selected by kind. Kind 5 is the system font scale; other kinds read 0.
 */
public final class Provider {
    private final int kind;

    public Provider(int kind) {
        this.kind = kind;
    }

    public float get(Context context) {
        if (kind == 5) {
            return Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE,
                    context.getResources().getConfiguration().fontScale);
        }
        return 0;
    }
}
