/*
 * Drives the instruction image viewers in Robolectric against the image host from AppHost, and
 * judges what is shown by the bitmap width, since each placeholder image has its own width. shown
 * reads that width, assertShows waits for it, and click and fling step through the images. The
 * tests check stepping and wrapping, that a second visit fetches only the index and reads the
 * images kept in the files directory, and that an unreachable host leaves the screen empty without
 * closing it. assertShowsFirstImage compares the host's whole request list, so a caller must start
 * from an empty list.
 */
package nj.njiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nj.njiot.frame.getwaterimg;

/**
 * The instruction viewers read their own index from the image host stand-in, show its first image, step with
 * the pre/next buttons and a fling (wrapping at both ends), and read images kept in the files directory. Each
 * opens with the plain Intent its caller gives (FireMain for getwaterimg); the device screens' menu items are
 * tested with those screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	/** The placeholder images differ in size: water1..3 40, 48, 56 px, con1..2 64, 72 px. */
	static final int W1 = 40, W2 = 48, W3 = 56, C1 = 64, C2 = 72;

	/** Width of the shown image, 0 when none is shown. */
	static int shown(Activity a) {
		ImageView image = (ImageView) a.findViewById(R.id.image);
		// Anything other than a BitmapDrawable counts as width 0, and that includes having no
		// drawable at all.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** A viewer opened from its device screen's menu shows the first image of its own index. */
	public static void assertShowsFirstImage(Activity viewer, String index, String image) throws Exception {
		assertTrue(AppHost.waitFor(() -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null, 5000));
		// The host's request list must hold exactly the index and then the first image, so callers
		// clear it first, as instructionsShowTheUnitImages does.
		assertEquals(Arrays.asList(index, image), AppHost.imageHost().requested);
	}

	static void assertShows(final Activity a, final int width) throws Exception {
		// The wait's result is ignored so that a timeout still fails below, with both the expected
		// and the actual width in the message.
		AppHost.waitFor(() -> shown(a) == width, 5000);
		assertEquals(width, shown(a));
	}

	/** button 0 = 上一张, 1 = 下一张 */
	static void click(Activity a, int button) {
		// The buttons sit in the second child of the image's parent: index 0 is previous and 1 is
		// next.
		ViewGroup root = (ViewGroup) a.findViewById(R.id.image).getParent();
		((ViewGroup) root.getChildAt(1)).getChildAt(button).performClick();
	}

	static void fling(Activity a, float fromX, float toX) {
		// Down, then a move at the midpoint, then up, 10 ms apart at y 300. A swipe from 400 to
		// 100 moves left and shows the next image, and one from 100 to 400 shows the previous
		// image, as the wrap from W3 to W1 and back shows.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void waterViewerStepsAndWraps() throws Exception {
		// Starts the image host before the viewer opens, so the first load can reach it.
		AppHost.imageHost();
		Activity a = Robolectric.setupActivity(getwaterimg.class);
		assertShows(a, W1);
		click(a, 1);
		assertShows(a, W2);
		click(a, 1);
		assertShows(a, W3);
		click(a, 1);
		assertShows(a, W1);
		// Previous from the first image wraps to the last one, from W1 back to W3.
		click(a, 0);
		assertShows(a, W3);
		fling(a, 400, 100);
		assertShows(a, W1);
		fling(a, 100, 400);
		assertShows(a, W3);
	}

	@Test
	public void conViewerShowsItsIndex() throws Exception {
		AppHost.imageHost();
		Activity a = Robolectric.setupActivity(getconimg.class);
		assertShows(a, C1);
		click(a, 1);
		assertShows(a, C2);
	}

	@Test
	public void secondVisitReadsTheKeptImages() throws Exception {
		// This is the host's live list, so requests made later show up in it.
		List<String> requested = AppHost.imageHost().requested;
		ActivityController<getconimg> first = Robolectric.buildActivity(getconimg.class).setup();
		assertShows(first.get(), C1);
		// The first visit must have written the image into the files directory.
		assertTrue(new File(first.get().getFilesDir(), "con1.png").length() > 0);
		first.pause().stop().destroy();
		// Requests from here on belong to the second visit.
		int before = requested.size();

		Activity second = Robolectric.setupActivity(getconimg.class);
		assertShows(second, C1);
		List<String> again = new ArrayList<String>(requested.subList(before, requested.size()));
		// Only the index is fetched again, and the image comes from the files directory.
		assertEquals("[/conimg/picinfo.txt]", again.toString());
	}

	@Test
	public void unreachableHostLeavesTheScreenEmpty() throws Exception {
		// Stopping and dropping the host leaves the viewer with nothing to reach.
		AppHost.imageHost().stop();
		AppHost.imageHost = null;
		Activity a = Robolectric.setupActivity(gettempimg.class);
		// A condition that never holds makes waitFor run its full time, which gives the failed
		// load 1.5 s.
		AppHost.waitFor(() -> false, 1500);
		click(a, 1);
		AppHost.waitFor(() -> false, 500);
		// A failed load must neither close the screen nor show any image.
		assertFalse(a.isFinishing());
		assertNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
	}
}
