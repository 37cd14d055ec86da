/*
 * Runs MainActivity against a thermometer the relay knows and a humidity unit it does not know, so
 * the start screen can be seen without a device. For five seconds it prints each new toast. It
 * then walks the window's view tree, printing texts with their colours and icon names, and draws
 * the window into target/start.png. Native graphics mode is what makes that drawing produce real
 * pixels.
 */
package nj.njiot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import standin.Device;

/**
 * The start command (README "Start"): the relay stand-in with a thermometer online, a phone that has added it and a
 * humidity unit the relay does not know, then MainActivity; prints the screen's texts and toasts for 5 s and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost.relay().add(new Device("0102030405060726", "123456"));
		AppHost.store("0102030405060726", "智联体温计", "123456");
		AppHost.store("0A0B0C0D0E0F1018", "智联湿度计", "abcde");
		MainActivity main = AppHost.startMain().get();
		// Holds the last toast seen; it is an array so that the lambda can change it.
		Toast[] last = {null};
		AppHost.waitFor(() -> {
			// Toasts are compared by identity, so a new toast with the same text is still printed.
			if (ShadowToast.getLatestToast() != last[0]) {
				last[0] = ShadowToast.getLatestToast();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			return false;
		}, 5000);
		View root = main.getWindow().getDecorView();
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	static void print(View v) {
		if (v instanceof TextView) {
			// The alpha byte is masked off, so an opaque green 0xFF00FF00 prints as #00ff00.
			System.out.println("text: " + ((TextView) v).getText() + String.format(" (#%06x)", ((TextView) v).getCurrentTextColor() & 0xFFFFFF));
		} else if (v.getId() == R.id.fishview && v.getBackground() != null) {
			// Printed without a line end, so the next printed text follows on the same line.
			System.out.print("icon: " + v.getResources().getResourceEntryName(org.robolectric.Shadows.shadowOf(v.getBackground()).getCreatedFromResId()) + "  ");
		}
		// For a leaf view the instanceof test fails, which ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
