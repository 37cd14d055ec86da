/*
 * Scans a QR code from the camera preview and returns its text to the caller. onResume checks the
 * camera permission, opens the default camera and registers this activity for preview frames. The
 * preview starts only once both the camera and the surface holder exist, which is why startPreview
 * is called from both onResume and surfaceCreated. Each frame goes to the zxing QR reader, and the
 * first successful decode sets result 99 with the text and finishes. onPause releases the camera,
 * so every return to the screen opens it again.
 */
package nj.njiot.xycode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import nj.njiot.R;

/**
 * 二维码扫描：相机预览帧交给zxing解码，扫到后返回99和"resultString"；返回键取消（0）
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private Camera camera;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Without permission it only asks and returns. The camera is opened on a later onResume,
		// after the system dialog closes with a grant.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
			return;
		}
		try
		{
			camera = Camera.open();
			camera.setPreviewCallback(this);
			startPreview();
		}
		catch (RuntimeException e)
		{
			Log.e("扫描", "相机打开失败" + e);
			// Result 1 tells the caller the camera could not be used; a refused permission ends
			// with the same code.
			setResult(1);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
		{
			setResult(1);
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (camera != null)
		{
			// The callback is cleared before release so that no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	private void startPreview()
	{
		// Whichever of onResume and surfaceCreated runs first returns here, and the second one
		// actually starts the preview.
		if (camera == null || holder == null)
		{
			return;
		}
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (IOException e)
		{
			Log.e("扫描", "" + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the scan area. Only its luminance (Y) plane is read, which is the
		// first width×height bytes of the default NV21 preview format.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try
		{
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(99, new Intent().putExtra("resultString", text));
			finish();
		}
		catch (ReaderException e)
		{
			// 这一帧没有二维码，等下一帧
		}
		finally
		{
			// reset runs after every frame, whatever the outcome.
			reader.reset();
		}
	}
}
