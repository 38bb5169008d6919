/*
 * Process-wide holder for a Context. setContext keeps only the application context, so passing an
 * Activity does not keep it alive; getContext returns null until setContext runs.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.content.Context;

public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static ContextHolder instance = new ContextHolder();

    public static ContextHolder getInstance() {
        return instance;
    }

    private ContextHolder() {
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    private Context context;
}
