package net.obvolio.photogo.util;

import android.content.Context;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDownloader {

    /**
     * Saves the file at url under dir, named after the url's last path segment, and moves bar
     * from 0 to 100 as the bytes arrive (when the server gives the length). Runs on the calling
     * thread. Returns the saved file's path, or "" on failure.
     */
    public static String download(String url, String dir, ProgressBar bar) {
        try {
            URL address = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            int total = connection.getContentLength();
            File file = new File(dir, new File(address.getPath()).getName());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            bar.setProgress(0);
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0)
                    bar.setProgress((int) (done * 100 / total));
            }
            out.close();
            in.close();
            connection.disconnect();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unpacks the zip at path into filesDir/folder/, keeping the entries' paths. Returns whether
     * every entry was written.
     */
    public static boolean unzip(String path, Context context, String folder) {
        File target = new File(context.getFilesDir(), folder);
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(path));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                int n;
                while ((n = zip.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                out.close();
            }
            zip.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
