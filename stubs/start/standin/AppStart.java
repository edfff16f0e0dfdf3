/*
 * Stand-in for the device: starts the stand-in server, then starts the app from its launcher
 * (ActWelcome) in Robolectric as Android would, follows each activity it starts, gives each screen
 * 3 s for its data, prints its class and visible texts, and saves a PNG of it under target/screens/.
 * Run: mvn -B test -Dtest=standin.AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldatix.sjb.ActWelcome;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// The device has an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<?> cls = ActWelcome.class;
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int n = 1; cls != null && n <= 5; n++) {
			Activity act = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
			Intent started = null;
			// The looper's clock runs with the wall clock (delayed posts run), and the screen gets
			// 3 s for its data even when it has already started the next one.
			for (int i = 0; i < 100 && (started == null || i < 60); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
				if (started == null) {
					started = shadowOf(act).getNextStartedActivity();
				}
				if (i == 60 && started == null && !act.isFinishing()) {
					// Nothing more starts by itself: the user presses Back (the guide then opens the main screen).
					System.out.println("(Back)");
					act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
			}
			show(n, act, dir);
			next = started;
			cls = started == null ? null : Class.forName(started.getComponent().getClassName());
		}
	}

	private static void show(int n, Activity act, File dir) throws Exception {
		View root = act.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + n + " " + act.getClass().getName() + texts);
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + act.getClass().getSimpleName() + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
