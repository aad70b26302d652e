/*
 * Drives GameActivity's device features through Unity calls under Robolectric: the clipboard,
 * native info, the picture splash, picking and cropping photos, the camera, start-up permissions
 * and the repeating toast. Two shadows replace MediaStore's bitmap loading and scanning, so the
 * real sizes of the pictures reach the app. Every test starts as a fresh process with the splash
 * counted as shown. In setUp the permission request made at start is answered with denials, so the
 * activities that tests start later can be read one by one.
 */
package com.midenor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midenor.core.CInteractivePhoto;
import com.midenor.core.CToast;
import com.midenor.core.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameDeviceTest.DeviceMedia.class, GameDeviceTest.DeviceMediaScanner.class})
public class GameDeviceTest {
	/** The device's picture decoding: Robolectric's own answers a blank 100x100 picture. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMedia {
		/**
		 * Decoding the real file lets the size checks below see the actual picture instead of a
		 * fixed blank.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** The device's media scanner, which Robolectric lacks: it leaves a scanned file's URI as it is. */
	@Implements(MediaStore.class)
	public static class DeviceMediaScanner {
		/**
		 * Returning the file's own URI lets the app go on with the same file it asked to have
		 * scanned.
		 */
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	private GameActivity game;

	@Before
	public void setUp() {
		// True counts the picture splash as already shown, so the launch goes straight into the
		// game.
		GameTesting.freshProcess(true);
		game = GameTesting.launch().get();
		// A fresh start holds neither permission and asks for both; the player denies them first, as a
		// device allows only one request at a time.
		ShadowActivity.IntentForResult asked = nextForResult();
		assertEquals(1, asked.requestCode);
		// Both results are -1, the value of PERMISSION_DENIED, so onRequestPermissionsResult
		// receives two denials.
		shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(game).getLastRequestedPermission().requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {-1, -1}));
	}

	// Writes a blank JPEG of the given size, which the tests use as a picked photo or as crop
	// output.
	private static File picture(File file, int width, int height) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private ShadowActivity.IntentForResult nextForResult() {
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void firstStartShowsThePictureSplashThenGoesOn() throws Exception {
		// False makes this start open the picture splash.
		GameTesting.freshProcess(false);
		game = GameTesting.launch().get();
		SplashScreen splash = GameTesting.followSplash(game);

		ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The splash's image, the first child of its root layout, decodes to a bitmap 96 pixels
		// wide.
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
		// The splash returns result code 1 to the game.
		assertEquals(1, shadowOf(splash).getResultCode());
	}

	@Test
	public void pasteBoardCopiesContentElseTheRawArgs() {
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		// Args use the {key="value"} form; when content is present, only its value is copied.
		GameTesting.unityCall(game, "pasteBoard", "{content=\"abc\"}");
		assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Without a content key, the whole argument string is copied as it is.
		GameTesting.unityCall(game, "pasteBoard", "{text=\"x\"}");
		assertEquals("{text=\"x\"}", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void nativeInfoTellsAnEmulator() {
		// The default build fields match none of AppEmulator's checks, and no cutout gives a safe
		// offset of 0.
		GameTesting.unityCall(game, "onNativeInfo", "{}");
		String info = GameTesting.lastUnityMessage("NATIVE_INFO");
		assertTrue(info, info.contains("EMULATOR=\"0\"") && info.contains("SAFE_OFFSET=\"0\"")
				&& info.contains("DEVICE_MODEL=") && info.contains("SYSTEM_VERSION="));

		// A fingerprint starting with "generic" matches AppEmulator's first check.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
		GameTesting.unityCall(game, "onNativeInfo", "{}");
		assertTrue(GameTesting.lastUnityMessage("NATIVE_INFO").contains("EMULATOR=\"1\""));
	}

	@Test
	public void customIconAsksForStorageThenPicksCropsAndSendsTheJpeg() throws Exception {
		GameTesting.unityCall(game, "openCustomIcon", "{}");
		// With storage still denied, the call starts an activity for result with code 12001
		// instead of the picker.
		assertEquals(12001, nextForResult().requestCode);

		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GameTesting.unityCall(game, "openCustomIcon", "{}");
		ShadowActivity.IntentForResult pick = nextForResult();
		assertEquals(CInteractivePhoto.CUSTOM_ICON, pick.requestCode);
		// A 640x480 picture is handed back as the picker's data, which leads on to the crop step.
		Uri picked = Uri.fromFile(picture(new File(game.getCacheDir(), "picked.jpg"), 640, 480));
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = nextForResult();
		assertEquals(CInteractivePhoto.CUSTOM_ICON_ZOOM, crop.requestCode);
		// The aspect ratio is 1:1, so the crop is square.
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0) / crop.intent.getIntExtra("aspectY", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No crop app runs here, so the test writes the 256x256 result into the crop's output file
		// itself.
		picture(new File(output.getPath()), 256, 256);
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// The app stores the result as Textures/temp.jpg under its files directory and sends the
		// event and path joined by ';'.
		String path = new File(game.getFilesDir(), "Textures/temp.jpg").getAbsolutePath();
		assertEquals("E_CUSTOM_ICON_RESPONSE;" + path, GameTesting.lastUnityMessage("E_CUSTOM_ICON_RESPONSE"));
		// A width of 256 shows that the cropped file was used, not the 640-pixel pick.
		assertEquals(256, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void customImageIsShrunkToFitOrNothingWhenCancelled() throws Exception {
		GameTesting.unityCall(game, "openCustomImage", "{}");
		ShadowActivity.IntentForResult pick = nextForResult();
		assertEquals(CInteractivePhoto.CUSTOM_IMAGE, pick.requestCode);
		// A cancelled pick sends nothing to Unity.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(GameTesting.lastUnityMessage("E_CUSTOM_IMAGE_RESPONSE"));

		Uri picked = Uri.fromFile(picture(new File(game.getCacheDir(), "big.jpg"), 1600, 1200));
		// The same pick intent is answered again, this time with a 1600x1200 picture.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String path = new File(game.getFilesDir(), "Textures/temp.jpg").getAbsolutePath();
		assertEquals("E_CUSTOM_IMAGE_RESPONSE;" + path, GameTesting.lastUnityMessage("E_CUSTOM_IMAGE_RESPONSE"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// 1600x1200 comes back as 800x600: both sides are halved, so the 4:3 shape is kept.
		assertEquals(800, saved.getWidth());
		assertEquals(600, saved.getHeight());
	}

	@Test
	public void takePhotoStartsTheCameraWithItsOutputFile() {
		game.mCInteractivePhoto.TakePhoto(game);
		ShadowActivity.IntentForResult camera = nextForResult();
		assertEquals(CInteractivePhoto.CUSTOM_TAK_PHOTO, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to a file named temp.jpg.
		assertEquals("temp.jpg", output.getLastPathSegment());
	}

	@Test
	public void startAsksPermissionsTogetherOnlyWhenMissingAndADayHasPassed() {
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		// Both permissions are asked for in one request, in this order.
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
		assertTrue(GameTesting.logged("APP_LOGGER", "onRequestPermissionsResult fail"));

		// Storing the current time under PRIVACY_TIME means a day has not yet passed, so the next
		// start asks for nothing even though both permissions are still missing.
		game.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE).edit().putLong("PRIVACY_TIME", System.currentTimeMillis()).commit();
		GameTesting.freshProcess(true);
		assertNull(shadowOf(GameTesting.launch().get()).getLastRequestedPermission());

		game.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE).edit().clear().commit();
		// With the stored time cleared but both permissions granted, nothing is missing, so
		// nothing is asked for.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GameTesting.freshProcess(true);
		assertNull(shadowOf(GameTesting.launch().get()).getLastRequestedPermission());
	}

	@Test
	public void toastRepeatsEveryThreeSecondsUntilCancelled() {
		CToast toast = new CToast(game);
		toast.setText("hello");
		toast.show();
		// Idling runs the first show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 seconds, the toast has been shown a second time.
		assertEquals(2, ShadowToast.shownToastCount());
		toast.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Nine more seconds add no toast, so cancel stopped the repeats; without it, three more
		// would have appeared.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
