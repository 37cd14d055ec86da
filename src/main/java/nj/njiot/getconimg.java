/*
 * Shows one picture at a time from a list of image addresses downloaded as a text file, one
 * address per line. onCreate starts a background thread that fills mImageURLs and then loads the
 * entry at mCurrentIndex, which starts at 0. Flings on the screen and the preClick and nextClick
 * handlers step mCurrentIndex with wrap-around, and each starts a new thread for the load.
 * loadImageByUrl decodes a non-empty copy from the app's private files directory when one exists;
 * otherwise it downloads the picture, saves it there as PNG and posts the bitmap to the UI thread.
 */
package nj.njiot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class getconimg extends Activity {


	private ImageView mImageView;

	private GestureDetector gestureDetector;

	private int mCurrentIndex;
	
	private List<String> mImageURLs = new ArrayList<String>();
	
	private int[] ResId = new int[7];
	
	private int count = 0;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getwaterimglayout);


		mImageView = (ImageView) findViewById(R.id.image);

		setListener();

		// Fetching the list and the first load run in order on one thread, so the first picture is
		// requested only after the list is filled, and no network call runs on the UI thread.
		new Thread() {
			public void run() {
				saveImageUrls();
				loadImageByUrl(mCurrentIndex);
			}
		}.start();
	}
	
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			
			// A rightward fling (positive x) steps back and a leftward one steps forward. With 3
			// URLs, back from 0 gives 2 and forward from 2 gives 0. A fling with x of exactly 0
			// changes nothing.
			if (x > 0) {
				mCurrentIndex --;
				if (mCurrentIndex < 0) {
					mCurrentIndex = mImageURLs.size() - 1;
				}
				new Thread() {
					public void run() {
						loadImageByUrl(mCurrentIndex);
					}
				}.start();
			} else if (x < 0) {
				mCurrentIndex ++;
				if (mCurrentIndex > mImageURLs.size() - 1) {
					mCurrentIndex = 0;
				}
				new Thread() {
					public void run() {
						loadImageByUrl(mCurrentIndex);
					}
				}.start();
			}
			return true;
		};
	};
	

	private void setListener() {
		gestureDetector = new GestureDetector(this, onGestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, which calls onFling when it sees a fling.
		return gestureDetector.onTouchEvent(event);
	}

	private void loadImageByUrl(int position) {
		try {
			String url = mImageURLs.get(position);
			String fileName = getFileName(url);
			File file = new File(getFilesDir(), fileName);
			// Requiring a length above 0 means an empty cached file is downloaded again rather
			// than decoded.
			if (file.exists() && file.length() > 0) {
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mImageView.setImageBitmap(bitmap);
					}
				});
			} else {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u
						.openConnection();
				int code = conn.getResponseCode();
				// Any other response code leaves the shown image unchanged. Exceptions, including
				// an index into an empty list, are caught below and only printed.
				if (code == 200) {
					final Bitmap bitMap = BitmapFactory.decodeStream(conn
							.getInputStream());

					FileOutputStream out = openFileOutput(fileName,
							Context.MODE_PRIVATE);
					
					bitMap.compress(CompressFormat.PNG, 100, out);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mImageView.setImageBitmap(bitMap);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getFileName(String imageUrl) {
		// For example, ".../img/a.png" gives "a.png". With no slash, lastIndexOf returns -1, so
		// the whole string becomes the name.
		return imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
	}

	private void saveImageUrls() {
		try {
			URL imageURLs = new URL(getImageUrls());
			HttpURLConnection conn = (HttpURLConnection) imageURLs
					.openConnection();
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String data;
				// Each line becomes one entry in order; a reply other than 200 leaves the list
				// empty.
				while ((data = br.readLine()) != null) {
					mImageURLs.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void preClick(View view) {
		mCurrentIndex --;
		if (mCurrentIndex < 0) {
			mCurrentIndex = mImageURLs.size() - 1;
		}
		
		new Thread() {
			public void run() {
				loadImageByUrl(mCurrentIndex);
			}
		}.start();
	}

	public void nextClick(View view) {
		mCurrentIndex ++;
		if (mCurrentIndex > mImageURLs.size() - 1) {
			mCurrentIndex = 0;
		}
		
		new Thread() {
			public void run() {
				loadImageByUrl(mCurrentIndex);
			}
		}.start();
	}
	/**
	 * Protected, so a subclass can override it and supply another list address.
	 */
	protected String getImageUrls() {
		return "http://www.imagehost.example:8080/conimg/picinfo.txt";
	}
}
