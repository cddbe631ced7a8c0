/*
 * Runs the whole app under Robolectric through the AppStart helpers, against the local
 * InstagramServer and a folder-backed photo library. Each test acts as a user would, then checks
 * what is shown and what the app stored: preferences, grid cells, crop results and private files.
 */
package com.teltarix.instavideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppStart.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltarix.instavideo.data.MySharedPreferencesEdit;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final MySharedPreferencesEdit prefs = MySharedPreferencesEdit.getInstancePublic(app);

	/**
	 * Registers alice with the raw .jpg pictures, launches, opens the sign-in page and answers it
	 * as the browser would, which leaves a token in preferences.
	 */
	private void signIn() throws Exception {
		account("alice");
		launch();
		tap("Instagram");
		standin.AppStart.signIn("alice");
	}

	private String name() {
		return ((TextView) find("userNameText")).getText().toString();
	}

	private int grid() {
		// Counts laid-out cells, which equals the item count only while every item fits on screen.
		return ((GridView) find("imageGrid")).getChildCount();
	}

	@Test
	public void launchShowsInstagramEntry() throws Exception {
		assertTrue(launch() instanceof MainActivity);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(find("instagramText").isShown());
		assertFalse(find("loginOutLayout").isShown());
	}

	@Test
	public void signInShowsAccount() throws Exception {
		signIn();
		assertFalse(find("loginView").isShown());
		assertEquals("alice", name());
	}

	@Test
	public void profileReplacesCacheAndErrorKeepsIt() throws Exception {
		signIn();
		prefs.setUserInstagramName("cached");
		launch();
		assertEquals("alice", name());
		assertEquals("alice", prefs.getUserInstagramName());
		prefs.setTokenID("unknown");
		prefs.setUserInstagramName("cached");
		launch();
		assertEquals("cached", name());
	}

	/**
	 * No must keep the token, and Yes clears all three values and returns to the Instagram entry.
	 * After that, signing in as an unknown account gets an ERROR toast and stores nothing.
	 */
	@Test
	public void signOutNoKeepsYesClearsThenNoTokenShowsError() throws Exception {
		signIn();
		tap("signOutText");
		tap("No");
		assertNotNull(prefs.getTokenID());
		tap("signOutText");
		tap("Yes");
		assertNull(prefs.getTokenID());
		assertNull(prefs.getUserInstagramName());
		assertNull(prefs.getUserInstagramLogoUrl());
		assertTrue(find("instagramText").isShown());
		tap("Instagram");
		standin.AppStart.signIn("nobody");
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getTokenID());
	}

	@Test
	public void backClosesOverlayThenApp() throws Exception {
		Activity main = launch();
		tap("Instagram");
		assertTrue(find("loginView").isShown());
		back();
		assertFalse(find("loginView").isShown());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedFillsGridAndZoomedAcceptCropsSquare() throws Exception {
		signIn();
		tap("Instagram");
		assertEquals(7, grid());
		item("1");
		// After this zoom, Accept must end the crop screen with RESULT_OK and save a square
		// narrower than 180 px.
		zoom();
		Activity crop = top();
		tap("Accept");
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String file = ChoosedImagesBucket.getInstance().getImage(0).imageFile;
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		assertEquals(bitmap.getWidth(), bitmap.getHeight());
		assertTrue(bitmap.getWidth() < 180);
		// Cell 1 must then show a square drawable, after the grid re-binds on RESULT_OK.
		Drawable shown = ((ImageView) ((GridView) find("imageGrid")).getChildAt(1)).getDrawable();
		assertEquals(shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
	}

	@Test
	public void libraryFillsGridAndBackCancelsCrop() throws Exception {
		photos("src/main/res/raw");
		launch();
		tap("photoLibraryText");
		allow();
		assertEquals(7, grid());
		item("2");
		Activity crop = top();
		// Back leaves the crop screen without setting a result, which Activity reports as
		// RESULT_CANCELED.
		back();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void undecodablePictureCancelsAccept() throws Exception {
		photos(app.getCacheDir().getPath());
		// The cache folder becomes the library, with a text file named broken.jpg as its expected
		// item 0; Accept on that file must cancel instead of saving.
		new FileWriter(new File(app.getCacheDir(), "broken.jpg")).append("no picture").close();
		launch();
		tap("photoLibraryText");
		allow();
		item("0");
		Activity crop = top();
		tap("Accept");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void sampleEditorReplacesAndShowsSevenPictures() throws Exception {
		// A stale old.JPEG in img must be gone after the editor is opened twice, leaving exactly
		// seven files there, plus music.mp3 and water.png in audio.
		new File(app.getDir("img", 0), "old.JPEG").createNewFile();
		launch();
		tap("editButton");
		back();
		tap("editButton");
		assertTrue(top() instanceof EditActivity);
		assertEquals(7, grid());
		assertEquals(7, app.getDir("img", 0).list().length);
		assertTrue(new File(app.getDir("audio", 0), "music.mp3").exists());
		assertTrue(new File(app.getDir("audio", 0), "water.png").exists());
	}
}
