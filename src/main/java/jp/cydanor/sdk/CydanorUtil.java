/*
 * Static helpers for the game. getMetaString reads manifest meta-data through the cocos2d-x
 * activity's context, and asset images decode to bitmaps. getUri stores a bitmap in the media
 * store so it can be shared. The aspect-ratio checks compare the hardware screen's long side over
 * its short side with fixed fractions.
 */
package jp.cydanor.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Helpers for the activity and the native calls: manifest meta-data, asset images, shared
 * images and the hardware screen's aspect ratio.
 */
public class CydanorUtil {

	/**
	 * The app's meta-data value as a string, numbers too; "" when it is absent.
	 */
	public static String getMetaString(String name) {
		Context context = Cocos2dxActivity.getContext();
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// toString turns an int value such as 123 into "123". A manifest with no meta-data
			// gives a null bundle, whose get throws inside the try and so also ends as "".
			Object value = metaData.get(name);
			return value != null ? value.toString() : "";
		} catch (Throwable t) {
			return "";
		}
	}

	public static Bitmap getAssetsImage(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			// The inner finally closes the stream even when decoding throws, and an IO failure
			// reaches callers as an unchecked exception.
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A content Uri of the bitmap, saved to the media store, that the receiving app can read.
	 */
	public static Uri getUri(Context context, ContentResolver cr, Bitmap bm, String name) {
		return Uri.parse(MediaStore.Images.Media.insertImage(cr, bm, name, null));
	}

	public static String getMimeType(String path) {
		return URLConnection.guessContentTypeFromName(path);
	}

	/**
	 * The hardware screen's long side over its short side.
	 */
	public static float getAspectRatio() {
		float width = Cydanor.getHardwareScreenWidth();
		float height = Cydanor.getHardwareScreenHeight();
		// Orientation does not matter: 480×320 and 320×480 both give 1.5.
		return Math.max(width, height) / Math.min(width, height);
	}

	public static boolean aspectRatioIs3_2() {
		// These are exact float comparisons, so the ratio must compute to the same float as 3f/2f,
		// as 480/320 does; a 481×320 screen fails Is3_2 and passes Over3_2.
		return getAspectRatio() == 3f / 2f;
	}

	public static boolean aspectRatioIsOver3_2() {
		return getAspectRatio() > 3f / 2f;
	}

	public static boolean aspectRatioIs4_3() {
		return getAspectRatio() == 4f / 3f;
	}

	public static boolean aspectRatioIsOver4_3() {
		return getAspectRatio() > 4f / 3f;
	}

	public static boolean aspectRatioIs16_9() {
		return getAspectRatio() == 16f / 9f;
	}

	public static boolean aspectRatioIsOver16_9() {
		return getAspectRatio() > 16f / 9f;
	}
}
