/*
 * Camera preview view built on the legacy Camera API. It feeds NV21 preview frames through a
 * four-slot ring of Mat objects to the base class method a. b opens the camera and starts a worker
 * thread. onPreviewFrame copies each frame into the current slot and notifies under the view's
 * monitor. The worker advances the index and passes the slot just filled to a. c stops the worker,
 * joins it, then releases the camera, texture and Mats. setupPreview depends on mCamera being
 * opened and configured first: it tunes vendor parameters, sizes the buffers from the preview size
 * and starts the preview.
 */
package com.symefen.scanview.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.symefen.codelib.alert.LicenseConfig;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.opencv.core.d;
import org.opencv.imgproc.Imgproc;

public class CameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
	/**
	 * A single callback buffer, handed back to the camera after each frame, so only one frame is
	 * in flight at a time.
	 */
	private byte[] mFrameBuffer;
	private Mat[] mFrameChain;
	/**
	 * The slot onPreviewFrame writes next; only the worker changes it, under the view's monitor,
	 * wrapping from 3 back to 0.
	 */
	private int mChainIdx = 0;
	private Thread mThread;
	private boolean mStopThread;
	public Camera mCamera;
	protected CameraFrame[] mCameraFrame;
	/**
	 * When true, setupPreview applies q as the display orientation with no front-camera
	 * adjustment.
	 */
	protected boolean useRawOrientation = false;
	protected boolean defaultEnabled = true;
	private SurfaceTexture mSurfaceTexture;
	/**
	 * Used by openCamera as the preview size when the camera reports no supported sizes.
	 */
	private static final int defaultWidth = LicenseConfig.previewWidth;
	private static final int defaultHeight = LicenseConfig.previewHeight;

	public CameraView(Context context, int cameraId) {
		super(context, cameraId);
	}


	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the vendor denoise key only when the advertised values contain it; exceptions are
	 * swallowed so that an unsupported key cannot stop setupPreview.
	 */
	private void enableDenoise() {
		try {
			Camera.Parameters p = mCamera.getParameters();
			final String DENOISE_ON = "denoise-on";
			String supportedDenoise = p.get("denoise-values");
			if (supportedDenoise != null) {
				if (supportedDenoise.contains(DENOISE_ON)) {
					p.set("denoise", DENOISE_ON);
				}
			}

			mCamera.setParameters(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void enableCenterWeightedExposure() {
		try {
			Camera.Parameters p = mCamera.getParameters();
			final String EXPOSURE_VALUES = "center-weighted";
			String supportedExposure = p.get("auto-exposure-values");
			if (supportedExposure != null) {
				if (supportedExposure.contains(EXPOSURE_VALUES)) {
					p.set("auto-exposure", EXPOSURE_VALUES);

				}
			}

			mCamera.setParameters(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the key whenever it exists, whatever its current value.
	 */
	private void enableAutoHdr() {
		try {
			Camera.Parameters p = mCamera.getParameters();
			if (p.get("auto-hdr-enable") != null) {
				p.set("auto-hdr-enable", "enable");
			}

			mCamera.setParameters(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String isoValues = null;
	private boolean isFirst = false;
	private String lastValueY = null;
	private String lastValueZ = null;

	/**
	 * Caches the ISO list for getMinISO; when none is found it returns a message string and leaves
	 * isoValues null.
	 */
	private String getISOValues() {
		String key = null;
		key = getISOValuesParameter();
		isoValues = mCamera.getParameters().get(key);
		if (isoValues == null)
			return "ISO not supported";

		return isoValues;
	}

	/**
	 * Scans the flattened "key=value;..." list and returns the key of the first entry whose text
	 * contains both "iso" and "values", e.g. "iso-values=auto,100" gives "iso-values".
	 */
	private String getISOValuesParameter() {
		String params[] = mCamera.getParameters().flatten().split(";");

		for (String p : params) {
			LicenseConfig.logError("get " + p);
			if (p.contains("iso") && p.contains("values")) {
				return p.substring(0, p.indexOf('='));
			}
		}

		return null;
	}

	private String getMinISO() {
		if (isoValues == null) {
			return null;
		}

		// Sorts the values as strings and returns the last one, e.g. "100,200,800" gives "800".
		String[] iso = isoValues.split(",");
		Arrays.sort(iso);
		String minISO = iso[iso.length - 1];
		Log.i("jdoe", "jdoe--get minISO Values = " + minISO);
		return minISO;
	}

	protected void setupPreview() {
		try {
			enableDenoise();
			enableCenterWeightedExposure();
			enableAutoHdr();
			Camera.Parameters tempParam = mCamera.getParameters();

			Camera.Parameters params = mCamera.getParameters();
			g = params.getPreviewSize().width;
			h = params.getPreviewSize().height;

			// k is 1.0f only when both layout dimensions are MATCH_PARENT; otherwise it is 0.
			if (getLayoutParams().width == LayoutParams.MATCH_PARENT
					&& getLayoutParams().height == LayoutParams.MATCH_PARENT)
				k = 1.0f;
			else
				k = 0;

			LicenseConfig.logError("get image resolution  " + g + " x " + h);

				mCamera.setPreviewCallbackWithBuffer(this);
				// Sized from the preview format set in openCamera; NV21 uses 12 bits per pixel, so
				// 640x480 needs 460800 bytes.
				mFrameBuffer = new byte[g * h
						* ImageFormat.getBitsPerPixel(params
						.getPreviewFormat()) / 8];
				mCamera.addCallbackBuffer(mFrameBuffer);


				if (useRawOrientation) {
					mCamera.setDisplayOrientation(q);
				} else if (m == 98) {
					// The loop stops at the first front camera; if there is none, info holds the
					// last camera's data.
					Camera.CameraInfo info = new Camera.CameraInfo();
					for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
						Camera.getCameraInfo(camIdx, info);
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
							break;
					}
					if (info.orientation == 90) {
						// The rotation is computed from the front camera's orientation; 90 and unknown
						// values add 180 modulo 360, e.g. 90 becomes 270.
						mCamera.setDisplayOrientation((q + 180) % 360);
					} else if (info.orientation == 270) {
						mCamera.setDisplayOrientation(q % 360);
					} else {
						mCamera.setDisplayOrientation((q + 180) % 360);
					}

				} else {
					mCamera.setDisplayOrientation(q);
				}

			getISOValues();

			mFrameChain = new Mat[4];
			// Each slot has h plus h/2 rows to fit NV21's full-height Y plane and half-height
			// chroma plane, e.g. 480 rows become 720.
			mFrameChain[0] = new Mat(h + (h/2), g, org.opencv.core.b.a);
			mFrameChain[1] = new Mat(h + (h/2), g, org.opencv.core.b.a);
			mFrameChain[2] = new Mat(h + (h/2), g, org.opencv.core.b.a);
			mFrameChain[3] = new Mat(h + (h/2), g, org.opencv.core.b.a);

			d();

			// Each CameraFrame wraps the ring slot with the same index, so a slot index selects
			// both.
			mCameraFrame = new CameraFrame[4];
			mCameraFrame[0] = new CameraFrame(mFrameChain[0], g, h);
			mCameraFrame[1] = new CameraFrame(mFrameChain[1], g, h);
			mCameraFrame[2] = new CameraFrame(mFrameChain[2], g, h);
			mCameraFrame[3] = new CameraFrame(mFrameChain[3], g, h);

			LicenseConfig.logError("startPreview");
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * m of -1 tries the default open first and then each index until one opens. 99 and 98 look for
	 * the back or front camera, and any other value is used as the index itself.
	 */
	protected boolean openCamera(int width, int height) {
		LicenseConfig.logError("Initialize java camera");
		boolean result = false;
		synchronized (this) {
			mCamera = null;

			if (m == -1) {
				LicenseConfig
						.logError("Trying to open camera with old open()");
				try {
					mCamera = Camera.open();
				} catch (Exception e) {
					LicenseConfig
							.logError("Camera is not available (in use or does not exist): "
									+ e.getLocalizedMessage());
				}
				if (mCamera == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					boolean connected = false;
					LicenseConfig
							.logError("get total Cameras = "
									+ Camera.getNumberOfCameras());
					for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
						LicenseConfig
								.logError("Trying to open camera with new open("
										+ Integer.valueOf(camIdx) + ")");
						try {
							mCamera = Camera.open(camIdx);
							connected = true;
						} catch (RuntimeException e) {
							LicenseConfig.logError("Camera #" + camIdx
									+ "failed to open: "
									+ e.getLocalizedMessage());
						}
						if (connected)
							break;
					}
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					// If no camera faces the requested way, the index stays 99 or 98, and the
					// checks below skip opening it.
					int localCameraIndex = m;
					if (m == 99) {
						LicenseConfig.logDebug("Trying to open back camera");
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
							Camera.getCameraInfo(camIdx, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								localCameraIndex = camIdx;
								break;
							}
						}
					} else if (m == 98) {
						LicenseConfig.logDebug("Trying to open front camera");
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
							Camera.getCameraInfo(camIdx, cameraInfo);
							LicenseConfig.logError("Get camerainfo " + cameraInfo.facing);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								localCameraIndex = camIdx;
								break;
							}
						}
					}
					if (localCameraIndex == 99) {
						LicenseConfig.logError("Back camera not found!");
					} else if (localCameraIndex == 98) {
						LicenseConfig.logError("Front camera not found!");
					} else {
						LicenseConfig
								.logDebug("Trying to open camera with new open("
										+ Integer.valueOf(localCameraIndex)
										+ ")");
						try {
							mCamera = Camera.open(localCameraIndex);
						} catch (RuntimeException e) {
							LicenseConfig.logError("Camera #" + localCameraIndex
									+ "failed to open: "
									+ e.getLocalizedMessage());
						}
					}

				}
			}
			if (mCamera == null) {
				Log.e("JavaCameraView", "Camera open failed "
						);
				return false;
			}

			LicenseConfig.logDebug("Camera open success ");

			try {

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					// The camera is given an offscreen SurfaceTexture so the preview can run;
					// setPreviewDisplay is added only when p is true.
					mSurfaceTexture = new SurfaceTexture(10);
					mCamera.setPreviewTexture(mSurfaceTexture);

					if (p ) {
						mCamera.setPreviewDisplay(getHolder());
					}

				} else
					mCamera.setPreviewDisplay(null);

				Camera.Parameters params = mCamera.getParameters();
				LicenseConfig.logDebug("getSupportedPreviewSizes()");
				List<android.hardware.Camera.Size> sizes = params
						.getSupportedPreviewSizes();


				if (sizes != null) {
					a(sizes, new PreviewSizeAccessor(), defaultWidth, defaultHeight);
				}

				d frameSize = null;
				if (sizes != null) {
					frameSize = a(sizes, new PreviewSizeAccessor(), defaultWidth, defaultHeight);
				} else
					frameSize = new d(defaultWidth, defaultHeight);

				// NV21 is fixed here; setupPreview's buffer size and its 1.5-height Mats both rely
				// on it.
				params.setPreviewFormat(ImageFormat.NV21);

				LicenseConfig.logError("Set preview size to "
						+ Integer.valueOf((int) frameSize.a) + "x"
						+ Integer.valueOf((int) frameSize.b));
				params.setPreviewSize((int) frameSize.a, (int) frameSize.b);


				mCamera.setParameters(params);

				LicenseConfig.logError("camera connected ");
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Safe to reach after a failed open, because each step checks for null; SurfaceTexture.release
	 * is called only on API 14 and above.
	 */
	protected void releaseCamera() {
		LicenseConfig.logError("release camera");
		synchronized (this) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
			}
			mCamera = null;
			if (mSurfaceTexture != null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					mSurfaceTexture.release();
				mSurfaceTexture = null;
			}
			if (mFrameChain != null) {
				mFrameChain[0].g();
				mFrameChain[1].g();
				mFrameChain[2].g();
				mFrameChain[3].g();
			}
			if (mCameraFrame != null) {
				mCameraFrame[0].releaseRgbMat();
				mCameraFrame[1].releaseRgbMat();
				mCameraFrame[2].releaseRgbMat();
				mCameraFrame[3].releaseRgbMat();
			}

		}
		LicenseConfig.logError("release camera done");
	}

	private boolean mCameraFrameReady = false;

	/**
	 * If the camera fails to open, it returns false and starts no worker thread.
	 */
	@Override
	protected boolean b(int width, int height) {
		LicenseConfig.logDebug("Connecting to camera");
		if (!openCamera(width, height))
			return false;

		mCameraFrameReady = false;
		LicenseConfig.logDebug("Starting processing thread");
		mStopThread = false;
		mThread = new Thread(new FrameProcessor());
		mThread.start();

		return true;
	}

	@Override
	protected void c() {
		LicenseConfig.logDebug("Disconnecting from camera");
		try {
			// The stop flag is set, and the worker is notified under the monitor so that a waiting
			// worker wakes up. The join happens before releaseCamera so that the worker is no
			// longer using the Mats when they are released.
			mStopThread = true;
			LicenseConfig.logDebug("Notify thread");
			synchronized (this) {
				this.notify();
			}
			LicenseConfig.logDebug("Wating for thread");
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			mThread = null;
		}

		releaseCamera();

		mCameraFrameReady = false;
	}

	@Override
	public void onPreviewFrame(byte[] frameBytes, Camera arg1) {
		// If the worker has not yet advanced the index, the next frame overwrites the same slot.
		// The buffer goes back to the camera outside the lock so that the next frame can be
		// captured.
		synchronized (this) {
			mFrameChain[mChainIdx].a(0, 0, frameBytes);
			mCameraFrameReady = true;
			this.notify();
		}
		if (mCamera != null)
			mCamera.addCallbackBuffer(frameBytes);

	}

	/**
	 * Waits until a frame is ready or stop is requested, then advances the index under the lock.
	 * Outside the lock it passes the slot that was just written, the one before the new index,
	 * e.g. a write to slot 1 moves the index to 2 and delivers mCameraFrame[1]. Delivery is
	 * skipped when that slot's Mat d() returns true.
	 */
	private class FrameProcessor implements Runnable {
		@Override
		public void run() {
			boolean nextCameraFrame = false;
			do {
				synchronized (CameraView.this) {
					try {
						while (mCameraFrameReady == false && !mStopThread) {
							CameraView.this.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (mCameraFrameReady) {
						if (mChainIdx < 3)
							mChainIdx++;
						else
							mChainIdx = 0;
						mCameraFrameReady = false;
						nextCameraFrame = true;

					}
					else
						nextCameraFrame = false;
				}

				if (!mStopThread && nextCameraFrame) {

					if (!mFrameChain[0].d() && mChainIdx == 1)
						a(mCameraFrame[0]);
					else if (mChainIdx == 2 && !mFrameChain[1].d())
						a(mCameraFrame[1]);
					else if (mChainIdx == 3 && !mFrameChain[2].d())
						a(mCameraFrame[2]);
					else if (mChainIdx == 0 && !mFrameChain[3].d())
						a(mCameraFrame[3]);
				}
			} while (!mStopThread);
			LicenseConfig.logDebug("Finish processing thread");
		}
	}

	/**
	 * Wraps one ring slot together with its preview width and height; mRgba is allocated once and
	 * reused by every b call until releaseCamera frees it.
	 */
	private class CameraFrame implements CvCameraViewFrame {

		@Override
		public Mat a() {
			return mYuvFrameData.a(0, mHeight, 0, mWidth);
		}

		@Override
		public Mat b() {
			Imgproc.a(mYuvFrameData, mRgba, 96, 4);
			return mRgba;
		}

		public CameraFrame(Mat Yuv420sp, int width, int height) {
			super();
			mWidth = width;
			mHeight = height;
			mYuvFrameData = Yuv420sp;
			mRgba = new Mat();
		}

		public void releaseRgbMat() {
			mRgba.g();
		}

		private Mat mYuvFrameData;
		private Mat mRgba;
		private int mWidth;
		private int mHeight;
	};

	/**
	 * Supplies Camera.Size width through a and height through b to the a(sizes, ...) call in
	 * openCamera.
	 */
	public static class PreviewSizeAccessor implements b {

		@Override
		public int a(Object obj) {
			return ((android.hardware.Camera.Size) obj).width;
		}

		@Override
		public int b(Object obj) {
			return ((android.hardware.Camera.Size) obj).height;
		}
	}
}
