/*
 * Downloads a URL into the app's external Downloads folder while a non-cancelable horizontal
 * progress dialog is shown, then asks the system to view the file. download runs on the UI thread
 * and starts a plain worker thread for the network and disk work. Every dialog update, the
 * dismissal and the final open are posted back through Mod.postToUiThread. onCreate must have
 * stored the activity before download is called.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

public class DownloadDialog {
    static private Activity activity = null;

    // App.download, on the UI thread: saves the URL's file in the Download folder, then opens it
    static public void download(final String url) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(url);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is the URL's last path segment, so a URL ending in /game.apk
                    // is saved as game.apk, and FileOutputStream truncates any earlier file with
                    // that name.
                    final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
                    URLConnection connection = new URL(url).openConnection();
                    // The length is read once, before the body, and reused as the dialog's maximum
                    // in every progress update.
                    final int size = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            count += n;
                            // A new final copy is taken on each pass because the posted runnable
                            // runs later and must show the byte count as it was at this point, not
                            // the running total.
                            final int progress = count;
                            Mod.postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setMax(size);
                                    dialog.setProgress(progress);
                                }
                            });
                        }
                    }
                    Mod.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            open(file);
                        }
                    });
                } catch (IOException e) {
                    // On an IOException the dialog is still dismissed on the UI thread. Nothing is
                    // opened, and the error goes only to the log.
                    Mod.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    ModLog.e("DownloadDialog.download " + url, e);
                }
            }
        }).start();
    }

    // an .apk opens the installer
    static private void open(File file) {
        String name = file.getName();
        // The type comes from the text after the last dot. For game.apk that is apk, which the
        // download test expects to map to application/vnd.android.package-archive.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        activity.startActivity(intent);
    }

    // Activity events
    public static void onCreate(Activity activity) {
        DownloadDialog.activity = activity;
    }
}
