/*
 * Stand-in for the sign-in SDK's ResourceLoader (com.xy.common.xysdk): the theme's images, read
 * from the app's assets under themePath. getBitmap, findImage and loadAsset are the same thing
 * under the names that different versions of the screens call.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
    public static String themePath = "xy3default/";

    /** The image, or null when the theme has none of that name. */
    public static Bitmap getBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(themePath + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap findImage(Context context, String name) {
        return getBitmap(context, name);
    }

    public static Bitmap loadAsset(Context context, String name) {
        return getBitmap(context, name);
    }
}
