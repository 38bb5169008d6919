package info.zalmenex.android.tuboroid.core.activity.base;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;
import info.zalmenex.android.tuboroid.core.service.ServiceClient;

import jp.emprise.android.x2chGear.R;

/**
 * The base of the bookmark and history lists: a saved filter toggle, a service connection, and a
 * reload whenever the service reports new data.
 */
public abstract class BookmarkAndHistoryInfoListBaseActivity extends TuboroidListActivity {
    protected ServiceClient serviceClient;

    private boolean filterEnabled = false;

    protected abstract void reloadList();

    /**
     * Called with false on resume and true on pause.
     */
    protected void applyServiceSetting(boolean forceBackgroundMode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyServiceSetting(false);
    }

    @Override
    protected void onPause() {
        applyServiceSetting(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (serviceClient != null)
            serviceClient.disconnect();
        super.onDestroy();
    }

    private String getFilterKey() {
        return "pref_list_filter_" + getClass().getSimpleName();
    }

    /**
     * Applies the saved flag and wires the optional filter toggle of the layout.
     */
    protected void initFilterState() {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getFilterKey(), false);
        applyFilterState(enabled);
        ToggleButton toggle = findViewById(R.id.button_toolbar_filter);
        if (toggle != null) {
            toggle.setChecked(enabled);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    applyFilterState(isChecked);
                }
            });
        }
    }

    protected void applyFilterState(boolean isFilter) {
        filterEnabled = isFilter;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getFilterKey(), isFilter).apply();
    }

    protected boolean isFilterEnabled() {
        return filterEnabled;
    }

    protected void initServiceState() {
        serviceClient = new ServiceClient(this);
        serviceClient.connect();
    }

    /**
     * A copy, so the list may change it without touching the app's settings.
     */
    protected ViewSettings getListSettings() {
        return new ViewSettings(getApp().viewSettings);
    }

    @Override
    protected void onBookmarkChanged() {
        reloadList();
    }

    @Override
    protected void onHistoryChanged() {
        reloadList();
    }
}
