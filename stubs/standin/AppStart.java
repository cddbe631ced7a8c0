/*
 * The start, doing the host's part (launcher, activity manager, the user's taps, the browser) for
 * the app under Robolectric: `mvn test -Dtest=AppStart -Dsteps=...` (see README) starts the app by
 * the manifest's launch intent, with the Instagram stand-in running, then does each step, printing
 * the visible texts and writing target/screen-N.png after each. Tests use its helpers.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final List<ActivityController<?>> stack = new ArrayList<ActivityController<?>>();

	/** Each step is a public method below, with its argument after a colon. */
	@Test
	public void start() throws Exception {
		launch();
		show(0);
		String[] steps = System.getProperty("steps", "").split(",");
		for (int n = 0; n < steps.length && !steps[n].isEmpty(); n++) {
			System.out.println("> " + steps[n]);
			String[] step = steps[n].split(":", 2);
			for (Method method : AppStart.class.getMethods()) {
				if (method.getName().equals(step[0])) {
					method.invoke(null, (Object[]) Arrays.copyOfRange(step, 1, 1 + method.getParameterCount()));
				}
			}
			show(n + 1);
		}
	}

	/** Starts the app afresh, as the launcher does. */
	public static Activity launch() throws Exception {
		InstagramServer.start();
		Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
		// Unlike a real launcher, which would bring an existing task forward, launch destroys
		// every open activity first, so each call starts with one fresh screen.
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
		}
		Context app = RuntimeEnvironment.getApplication();
		push(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return top();
	}

	public static void account(String username) {
		File[] pictures = new File("src/main/res/raw").listFiles((dir, name) -> name.endsWith(".jpg"));
		Arrays.sort(pictures);
		InstagramServer.addAccount(username, pictures);
	}

	public static void photos(String folder) {
		FolderMediaProvider.folder = new File(folder);
	}

	@SuppressWarnings("unchecked")
	private static void push(Intent intent) throws Exception {
		if (top() != null) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	public static void settle() throws Exception {
		// Runs thirty rounds of 50 ms, each sleeping and idling the looper, and handles at most
		// one started or finished activity per round; the real activity manager has no such bound.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() == null) {
				// A started intent without a component, which is how a permission request appears
				// here, only prints a hint: no system dialog shows, and nothing is granted until
				// allow.
				System.out.println("  [the system asks for a permission: step allow]");
			} else if (started != null) {
				push(started);
			} else if (!stack.isEmpty() && top().isFinishing()) {
				Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
				if (!stack.isEmpty()) {
					ShadowActivity shadow = shadowOf(done);
					shadowOf(top()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private static View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow()).getDecorView();
	}

	/** The top window's view with this id name or text. */
	public static View find(String label) {
		return walk(root(), label);
	}

	/** Finds the view with this label, or with none prints the shown views. */
	private static View walk(View view, String label) {
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		Drawable picture = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		if (label != null) {
			if (text.equals(label) || view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(label)) {
				return view;
			}
		} else if (!view.isShown()) {
			return null;
		} else if (!text.isEmpty()) {
			System.out.println("  " + text);
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		} else if (picture != null) {
			System.out.println("  [picture " + picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight() + "]");
		} else if (view instanceof WebView) {
			System.out.println("  [web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = walk(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger's tap on the middle of the view. */
	private static void touch(View view, long time) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	public static void tap(String label) throws Exception {
		touch(find(label), SystemClock.uptimeMillis());
		settle();
	}

	public static void item(String position) throws Exception {
		touch(((ViewGroup) find("imageGrid")).getChildAt(Integer.parseInt(position)), SystemClock.uptimeMillis());
		settle();
	}

	/** A double tap: the crop view zooms in. */
	public static void zoom() throws Exception {
		long time = SystemClock.uptimeMillis();
		touch(find("photoView"), time);
		touch(find("photoView"), time + 150);
		settle();
	}

	public static void back() throws Exception {
		// Back reaches the top activity even while a dialog shows, where on a device the focused
		// dialog would take it.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public static void allow() throws Exception {
		ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// Reports a single grant however many permissions were asked, where the system gives one
		// result per permission.
		top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		settle();
	}

	/** As the browser: signs in on the WebView's page and hands its redirect to the app. */
	public static void signIn(String username) throws Exception {
		WebView web = (WebView) find("webView");
		URL page = new URL(shadowOf(web).getLastLoadedUrl() + "&username=" + username);
		HttpURLConnection connection = (HttpURLConnection) page.openConnection();
		connection.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, connection.getHeaderField("Location"));
		settle();
	}

	private static void show(int n) throws Exception {
		if (stack.isEmpty()) {
			System.out.println("(the app is closed)");
			return;
		}
		System.out.println("[" + top().getClass().getSimpleName() + "]");
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		walk(screen, null);
		if (root() != screen) {
			canvas.translate(0, screen.getHeight() / 3);
			root().draw(canvas);
			walk(root(), null);
		}
		System.out.println(ShadowToast.getLatestToast() != null ? "  toast: " + ShadowToast.getTextOfLatestToast() : "");
		new File("target").mkdirs();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen-" + n + ".png"));
	}
}
