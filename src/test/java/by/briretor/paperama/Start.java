package by.briretor.paperama;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fdgentertainment.paperama.R;

/**
 * The program's start under Robolectric: launches the manifest's launcher activity on a landscape
 * phone, runs the main looper through the splash until the menu shows, writes target/start.png and
 * prints the screen shown. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<PaperamaActivity> launcher = (Class<PaperamaActivity>) Class.forName(launch.getComponent().getClassName());
		PaperamaActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View menuPlay = activity.findViewById(R.id.menu_play);
		for (int i = 0; i < 600 && menuPlay.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown: " + activity.getScreenContainer().findVisibleScreen().getClass().getSimpleName()
				+ (menuPlay.getVisibility() == View.VISIBLE ? " (menu)" : " (splash)") + "; picture: target/start.png");
	}
}
