/*
 * Shares the image file on display with other apps through an ACTION_SEND intent. The file's
 * extension picks the MIME type. A content URI from the app's FileProvider, with read permission
 * granted, lets the receiving app open the file. If no file is loaded or the extension has no
 * known MIME type, the click is consumed and nothing else happens. Any exception while building or
 * starting the intent shows a long toast instead.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

class ShareMenuListener implements MenuItem.OnMenuItemClickListener {
    final ImageViewerActivity activity;

    ShareMenuListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (activity.imageFile == null)
            return true;

        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(activity.imageFile).toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (!mime.hasExtension(extension))
            return true;

        String type = mime.getMimeTypeFromExtension(extension);
        try {
            // The authority is the package name followed by ".provider"; FileProvider rejects the
            // call when no provider with that authority is declared.
            Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                    .getPackageName() + ".provider", activity.imageFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "\u5171\u6709\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_LONG).show();
        }
        // After a share attempt the click is left unconsumed, unlike the early returns above.
        return false;
    }
}
