/*
 * Activity that shows remote images one at a time. A worker thread first downloads a text list of
 * image URLs, one per line, then loads the image at the current index. Horizontal flings and the
 * preClick/nextClick handlers move that index with wraparound and start a new thread for each
 * load. Each image is cached in the app's private files under the last segment of its URL.
 * mCurrentIndex and mImageURLs are shared by the UI thread and these worker threads.
 */
package nj.njiot.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import nj.njiot.R;

public class getwaterimg extends AppCompatActivity {
    /**
     * Starts at 0, so the first entry of the list is shown first.
     */
    private int mCurrentIndex;            // 当前页面索引
    // List and array to store the images
    private List<String> mImageURLs = new ArrayList<String>();
    private int[] ResId = new int[7];
    private ImageView mImageView;                    // imageView

    private int count=0;
    // Gesture listener that switches images on a horizontal fling

    private GestureDetector.OnGestureListener onGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only the sign of x picks the direction; y is computed but never used.
            float x = e2.getX() - e1.getX(); // horizontal distance of the fling
            float y = e2.getY() - e1.getY();

            if (x > 0) { // 即手指从屏幕从左向右划
                mCurrentIndex--;

                // Wraps to the last entry: with 5 URLs, index 0 becomes -1 and then 4.
                if (mCurrentIndex < 0) {
                    mCurrentIndex = mImageURLs.size() - 1;
                }
                // Network and file work run off the UI thread; run() reads the mCurrentIndex field
                // when it executes, not the value set here.
                new Thread() {
                    @Override
                    public void run() {
                        loadImageByUrl(mCurrentIndex);
                    }
                }.start();

            } else if (x < 0) { // 即手指从屏幕从右向左划

                mCurrentIndex++;

                if (mCurrentIndex > mImageURLs.size() - 1) {
                    mCurrentIndex = 0;
                }
                new Thread() {
                    @Override
                    public void run() {
                        loadImageByUrl(mCurrentIndex);
                    }
                }.start();

            }
            // The fling is always reported as handled, including when x is 0 and nothing changes.
            return true;
        }


    };
    private GestureDetector gestureDetector; // 捕获用户手机滑动
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getwaterimglayout);

        mImageView = (ImageView) findViewById(R.id.image);

        // Must precede any touch, since onTouchEvent forwards to gestureDetector.
        setListener();

        // The list is fetched before the first load on the same thread, so index 0 exists when
        // loading starts if the fetch succeeded.
        new Thread() {
            @Override
            public void run() {
                //初始化图片url，一次完成，不需要修改
                saveImageUrls();
                // load image
                loadImageByUrl(mCurrentIndex);
            }
        }.start();

    }


    private void setListener() {
        // 手势类
        gestureDetector = new GestureDetector(this, onGestureListener);

    }

    /**
     *手势监听,gestureDetector回掉上面自定义的手势类
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 将该activity上的触碰事件交给ｇｅｓｔｕｒｅＤｅｔｅｃｔｏｒ处理
        return gestureDetector.onTouchEvent(event);
    }

    /**
     *根据URL加载图片函数
     */
    private void loadImageByUrl(int mCurrentIndex) {
        // 有可能抛异常
        try {
            // The parameter shadows the field, so the index is fixed for this load; an empty or
            // still-loading list makes get throw, which the catch below prints.
            final String mImageURLAddress = mImageURLs.get(mCurrentIndex);
            String imageUrl = getImageUrl(mImageURLAddress);
            File f = new File(getFilesDir(), imageUrl);
            // A missing or zero-length file counts as uncached, so the image is downloaded again.
            if (f.exists() && f.length() > 0) {
                final Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.setImageBitmap(bitmap);

                    }
                });

            } else {
                // 实例化URL对象，参数是图片的URL地址
                URL myFileUrl = new URL(mImageURLAddress);

                // 使用HttpURLConnection方式连接，使用协议为HTTP
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                int code = conn.getResponseCode();
                // Any other status code leaves the current image unchanged.
                if (code == 200) {
                    // 从流通中读取数据
                    InputStream is = conn.getInputStream();
                    // 生成一个Bitmap对象,参数是联网读取到的数据
                    final Bitmap bitMap = BitmapFactory.decodeStream(is);
                    // Writes into the same getFilesDir() directory that the cache check reads, so
                    // the next visit to this URL loads from disk; PNG ignores the quality value of
                    // 100.
                    FileOutputStream fileOutputStream = openFileOutput(imageUrl, MODE_PRIVATE);
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    // 获取主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 设置imageView显示这个图片
                            mImageView.setImageBitmap(bitMap);
                        }
                    });

                }
            }
        } catch (Exception e) {
            // 打印错误信息
            e.printStackTrace();

        }
    }

    //从图片URL中取出文件名

    private String getImageUrl(String mImageURL) {
        // Returns the text after the last slash, e.g. a URL ending in /pics/a.jpg gives a.jpg;
        // URLs sharing a file name share one cache file.
        return mImageURL.substring(mImageURL.lastIndexOf("/") + 1);
    }

    //获取图片URL列表，保存在列表里面
    private void saveImageUrls() {
        try {
            URL url = new URL(getImageUrls());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int code = urlConnection.getResponseCode();
            if (code == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufr = new BufferedReader(new InputStreamReader(inputStream));
                String res = null;
                // Every line, blank ones included, becomes one list entry in file order.
                while ((res = bufr.readLine()) != null) {
                    mImageURLs.add(res);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void preClick(View view) {
        mCurrentIndex--;

        if (mCurrentIndex < 0) {
            mCurrentIndex = mImageURLs.size() - 1;
        }
        new Thread() {
            @Override
            public void run() {
                loadImageByUrl(mCurrentIndex);
            }
        }.start();

    }

    public void nextClick(View view) {
        mCurrentIndex++;

        // Past the last entry the index returns to 0, as with a right-to-left fling.
        if (mCurrentIndex > mImageURLs.size() - 1) {
            mCurrentIndex = 0;
        }

        new Thread() {
            public void run() {
                loadImageByUrl(mCurrentIndex);
            };
        }.start();

    }



    /**
     *获取URL地址,并指定位置
     */

    private String getImageUrls() {

         return "http://www.waterimg.example:8080/waterimg/picinfo.txt";
    }

}
