/*
 * Registers itself on the system font scale setting, reads the value through a Provider and
 * forwards it to the listener. start must come before stop, and change callbacks run on the
 * handler given at construction.
 */
package observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import common.Provider;

/**
 * Watches the system font scale setting and pushes its value to the listener: once on start, then
 * on every change of value.
 */
public class ValueObserver extends ContentObserver {
    private final Context context;
    private final Provider provider;
    private final ValueListener listener;
    /**
     * The last value sent, used to drop notices that leave the scale unchanged.
     */
    private float value;

    public ValueObserver(Handler handler, Context context, Provider provider, ValueListener listener) {
        super(handler);
        this.context = context;
        this.provider = provider;
        this.listener = listener;
    }

    public void start() {
        // Registered before the first read, so a change between the two is not missed.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.FONT_SCALE), false, this);
        value = provider.get(context);
        listener.setFontScale(value);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        float current = provider.get(context);
        // Exact float comparison: any change, however small, is forwarded.
        if (current != value) {
            value = current;
            listener.setFontScale(current);
        }
    }
}
