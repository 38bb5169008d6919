/*
 * Sends an image menu click to ImageViewerActivity.handleImageMenu for the held activity, then
 * returns false so the click is not marked as consumed.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.view.MenuItem;

class ImageMenuListener implements MenuItem.OnMenuItemClickListener {
    final ImageViewerActivity activity;

    ImageMenuListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        ImageViewerActivity.handleImageMenu(activity);
        return false;
    }
}
