/*
 * Downloads the image at the intent URI into an "images" folder under the cache directory and
 * shows it in an ImageView. onCreate queues an ImageDownloadTask on the agent's task queue; the
 * task copies the body to a temporary file, renames it to the target, and posts onImageLoaded or
 * onImageFailed to the UI thread. onImageLoaded decodes the file and sets imageFile only on
 * success; every failure shows a toast and closes the screen. The menu offers share and
 * open-in-browser through separate listener classes.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import http.HttpTask;

import info.zalmenex.android.tuboroid.core.activity.base.TuboroidActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.emprise.android.x2chGear.R;

import org.apache.http.HttpResponse;

/**
 * 画像ビューア. Downloads the image of the intent's URL into the cache folder and shows it.
 */
public class ImageViewerActivity extends TuboroidActivity {

    /**
     * The downloaded file; null until the image has loaded.
     */
    File imageFile;

    /**
     * Writes the response body to the target file. The callbacks run on the task's worker and
     * hand the outcome to the UI thread.
     */
    static class ImageDownloadTask extends HttpTask {
        /**
         * The task keeps the activity so it can post its results back to it.
         */
        final ImageViewerActivity activity;
        final File target;

        ImageDownloadTask(ImageViewerActivity activity, String url, File target) {
            super(url);
            this.activity = activity;
            this.target = target;
        }

        @Override
        protected String getEncoding() {
            // The body is read as raw bytes in readResponse, so this encoding does not affect the
            // saved file.
            return "ISO-8859-1";
        }

        @Override
        protected void readResponse(HttpResponse response, InputStream in) throws IOException {
            File dir = target.getParentFile();
            // A missing parent folder is created first; if that fails, the IOException ends the
            // read before any file is opened.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                throw new IOException("cannot create " + dir);
            // Written to a temporary file first, so a broken download never stands as the image.
            File temp = new File(target.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when a read or write throws, and the rename below
                // is reached only after a complete copy.
                out.close();
                in.close();
            }
            // If the rename fails, the IOException is thrown before onImageLoaded is posted, so
            // the viewer never shows a partial file.
            if (!temp.renameTo(target))
                throw new IOException("cannot rename " + temp);
            // Decoding and view updates happen on the UI thread in onImageLoaded.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onImageLoaded(target);
                }
            });
        }

        /**
         * Not reached: readResponse above takes the body as bytes.
         */
        @Override
        protected void onResponse(HttpResponse response, BufferedReader reader) throws IOException {
            reader.close();
        }

        @Override
        protected void onFailure(boolean useCache) {
            // Failure handling is posted to the UI thread, where onImageFailed shows a toast and
            // finishes the screen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onImageFailed();
                }
            });
        }
    }

    static void handleImageMenu(ImageViewerActivity activity) {
        // Hands the original image URI to whatever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, activity.getIntent().getData()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        setTitle(R.string.title_image_viewer);

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        // The file name is the last path segment; for example ".../pics/cat.png" gives "cat.png",
        // and a URI with no segment gives "image".
        String name = uri.getLastPathSegment();
        if (name == null || name.length() == 0)
            name = "image";
        // External cache is used when available, otherwise internal cache.
        File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File target = new File(new File(cacheDir, "images"), name);
        getAgent().getTaskQueue().enqueue(new ImageDownloadTask(this, uri.toString(), target));
    }

    void onImageLoaded(File file) {
        // A result that arrives after the screen has started closing is dropped.
        if (isFinishing())
            return;
        // decodeFile returns null for data that is not a decodable image, which then goes through
        // the same failure path as a failed download.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            onImageFailed();
            return;
        }
        // imageFile is set only after a successful decode, so it stays null whenever nothing is
        // shown.
        imageFile = file;
        ((ImageView) findViewById(R.id.image_viewer_image)).setImageBitmap(bitmap);
    }

    void onImageFailed() {
        if (isFinishing())
            return;
        // Shows the toast first and then closes, so the user sees why the viewer went away.
        Toast.makeText(this, R.string.toast_image_load_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Ids 1 and 2 also set the order, so share comes before open in browser.
        MenuItem share = menu.add(Menu.NONE, 1, 1, R.string.label_menu_share);
        share.setIcon(android.R.drawable.ic_menu_share);
        share.setOnMenuItemClickListener(new ShareMenuListener(this));

        MenuItem open = menu.add(Menu.NONE, 2, 2, R.string.label_menu_open_browser);
        open.setIcon(android.R.drawable.ic_menu_view);
        open.setOnMenuItemClickListener(new ImageMenuListener(this));

        return true;
    }
}
