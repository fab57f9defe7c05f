/*
 * Lets Picasso load installed apps' icons. getIconUri encodes a package name as the authority of
 * an app-icon uri. canHandleRequest claims only that scheme. load reads the package back, fetches
 * its icon drawable from the PackageManager and draws it into a new bitmap that Picasso then
 * treats like any decoded image.
 */
package com.galverel.kidlauncher.model.viewadapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso request handler that loads an installed app's icon from the PackageManager, for the uris
 * made by getIconUri.
 */
public class AppIconLoader extends RequestHandler {
    private static final String SCHEME = "app-icon";

    private final PackageManager packageManager;

    public AppIconLoader(Context context) {
        packageManager = context.getPackageManager();
    }

    public static Uri getIconUri(String packageName) {
        return new Uri.Builder().scheme(SCHEME).authority(packageName).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(request.uri.getAuthority());
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled or unknown package surfaces as an IOException, which Picasso reports
            // as a failed load.
            throw new IOException(e);
        }
        // Drawables without a natural size report -1, and Bitmap.createBitmap throws for sizes
        // below 1. Clamping to 1 gives such icons a 1×1 bitmap instead.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into its default empty
        // bounds.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
