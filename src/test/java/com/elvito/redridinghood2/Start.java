/*
 * Builds and fully sets up the game activity and echoes the Android log to standard output. It
 * prints the decor view's tree, advances the main looper 3600 ms so the splash's scheduled end and
 * fade run, then prints the tree again.
 */
package com.elvito.redridinghood2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, under Robolectric, prints the views on screen and the log,
 * and lets the splash run out. Run by the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		RedRidingHood2 game = Robolectric.buildActivity(RedRidingHood2.class).setup().get();
		System.out.println("== on screen");
		print(game.getWindow().getDecorView(), "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		System.out.println("== after the splash");
		print(game.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		String image = "";
		if (view instanceof ImageView) {
			// The cast assumes every ImageView on screen holds a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			image = " showing a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " image";
		}
		// Each nesting level adds two spaces, and any view that is not VISIBLE, whether INVISIBLE
		// or GONE, is marked "(gone)".
		System.out.println(indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (gone)") + image);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
