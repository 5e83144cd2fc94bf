package com.TalsaVel.LDC.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.TalsaVel.LDC.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: asset text, photo output paths in the app's pictures folder, copying.
 */
public class HZFileUtil {

    /**
     * Whole asset as UTF-8 text; "" when it cannot be read.
     */
    public static String readAssetFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A new file path on each call (time stamp to the millisecond), for a camera shot or a
     * compressed copy.
     */
    public static String getOutputMediaFilePath() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return getOutputMediaFilePath("IMG_" + timeStamp + ".jpg");
    }

    /**
     * The path of fileName in the photo folder; the folder is created if needed.
     */
    public static String getOutputMediaFilePath(String fileName) {
        File dir = MyApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(MyApplication.context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getPath();
    }

    /**
     * Copies src to dst. An existing dst is replaced only when overwrite is true. Failures are
     * printed, not thrown.
     */
    public static void copyfile(File src, File dst, boolean overwrite) {
        if (src == null || !src.isFile() || !src.canRead()) {
            return;
        }
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return;
            }
            dst.delete();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local file behind a file:// or content:// Uri; null when it has no path.
     */
    public static File uri2File(Context context, Uri uri) {
        String path = HZBitmapUtil.getPathForUri(context, uri);
        if (path == null) {
            return null;
        }
        return new File(path);
    }
}
