/*
 * Unlike PictureSelector, which opens its own album and camera screens, forResult here takes
 * images from the folder or file named by two system properties. Without them it asks the system's
 * document picker or camera app through a view-less fragment, copies the result into the cache and
 * calls back on the main thread. Crop options are accepted and do nothing.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for PictureSelector 2.5.x's option chain (see {@link PictureSelector}).
 */
public final class PictureSelectionModel {

    /** Folder whose images the gallery returns. */
    public static final String PROPERTY_DIR = "picture.selector.dir";
    /** Image file the camera returns as its shot. */
    public static final String PROPERTY_CAMERA = "picture.selector.camera";

    private static final String TAG = "PictureSelector";
    private static final int MAX_SIDE = 1280;
    private static final AtomicInteger _requestCounter = new AtomicInteger();

    private final Activity _activity;
    private final int _chooseMode;
    private final boolean _camera;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private int _maxSelectNum = 9;
    private int _selectionMode = PictureConfig.MULTIPLE;
    private boolean _compress;
    private boolean _enableCrop;
    private String _compressSavePath;
    private String _imageFormat = ".jpg";
    private ImageEngine _imageEngine;

    PictureSelectionModel(Activity activity, int chooseMode, boolean camera) {
        _activity = activity;
        _chooseMode = chooseMode;
        _camera = camera;
    }

    public PictureSelectionModel imageFormat(String suffix) {
        if (suffix != null && !suffix.isEmpty()) {
            _imageFormat = suffix.startsWith(".") ? suffix : "." + suffix;
        }
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        _maxSelectNum = Math.max(1, maxSelectNum);
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        _selectionMode = selectionMode;
        return this;
    }

    /** No preview screen in the stand-in. */
    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    /** Kept for the result's isCut flag only: the stand-in does not crop. */
    public PictureSelectionModel enableCrop(boolean enable) {
        _enableCrop = enable;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        _compress = compress;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        _imageEngine = engine;
        return this;
    }

    /**
     * This and the next five options are ignored here; in PictureSelector they shape its crop
     * screen or, for isCamera, add a camera entry to the album.
     */
    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean enable) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        _compressSavePath = path;
        return this;
    }

    public ImageEngine getImageEngine() {
        return _imageEngine;
    }

    /**
     * Picks (or shoots) and hands the result to listener on the main thread. Nothing picked means
     * onCancel.
     */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        int limit = _selectionMode == PictureConfig.SINGLE ? 1 : _maxSelectNum;
        if (_camera) {
            String shot = System.getProperty(PROPERTY_CAMERA);
            if (shot != null && !shot.isEmpty()) {
                _deliverFiles(Arrays.asList(new File(shot)), listener);
            } else if (_activity instanceof FragmentActivity) {
                _shootWithCameraApp((FragmentActivity) _activity, listener);
            } else {
                listener.onCancel();
            }
            return;
        }
        String dir = System.getProperty(PROPERTY_DIR);
        if (dir != null && !dir.isEmpty()) {
            // The user makes no choice here: files are sorted by path and the first limit images
            // are taken, so with limit 2 and a.jpg, b.png and c.gif in the folder the result is
            // a.jpg and b.png.
            File[] files = new File(dir).listFiles(file -> file.isFile() && _isImageName(file.getName()));
            List<File> picked = new ArrayList<>();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (picked.size() >= limit) {
                        break;
                    }
                    picked.add(file);
                }
            }
            _deliverFiles(picked, listener);
        } else if (_activity instanceof FragmentActivity) {
            _pickWithDocumentPicker((FragmentActivity) _activity, limit, listener);
        } else {
            listener.onCancel();
        }
    }

    private void _shootWithCameraApp(FragmentActivity activity, OnResultCallbackListener<LocalMedia> listener) {
        // No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail Bitmap in the
        // data extra, and the saved shot is that thumbnail, not a full-size photo as
        // PictureSelector's camera gives.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResultFragment.start(activity, intent, data -> {
            Object extra = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
            if (!(extra instanceof Bitmap)) {
                listener.onCancel();
                return;
            }
            Bitmap bitmap = (Bitmap) extra;
            new Thread(() -> {
                List<File> files = new ArrayList<>();
                try {
                    File out = new File(_workDir(), "IMG_" + System.currentTimeMillis() + _imageFormat);
                    try (OutputStream stream = new FileOutputStream(out)) {
                        bitmap.compress(_formatOf(_imageFormat), 90, stream);
                    }
                    files.add(out);
                } catch (IOException e) {
                    Log.w(TAG, "could not save the camera shot: " + e);
                }
                _deliverFiles(files, listener);
            }).start();
        }, listener::onCancel);
    }

    private void _pickWithDocumentPicker(FragmentActivity activity, int limit, OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        ResultFragment.start(activity, intent, data -> {
            List<Uri> uris = new ArrayList<>();
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty()) {
                listener.onCancel();
                return;
            }
            new Thread(() -> {
                List<File> files = new ArrayList<>();
                for (Uri uri : uris) {
                    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        if (in == null) {
                            continue;
                        }
                        File out = new File(_workDir(), "PICK_" + System.nanoTime() + ".jpg");
                        try (OutputStream stream = new FileOutputStream(out)) {
                            byte[] buffer = new byte[16 * 1024];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                stream.write(buffer, 0, n);
                            }
                        }
                        files.add(out);
                    } catch (IOException | SecurityException e) {
                        Log.w(TAG, "could not copy " + uri + ": " + e);
                    }
                }
                _deliverFiles(files, listener);
            }).start();
        }, listener::onCancel);
    }

    /**
     * A view-less fragment that starts one system activity and hands its result back, then
     * removes itself.
     */
    public static class ResultFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5e1;
        private Intent _intent;
        private ResultHandler _onResult;
        private Runnable _onCancel;

        interface ResultHandler {
            void handle(Intent data);
        }

        static void start(FragmentActivity activity, Intent intent, ResultHandler onResult, Runnable onCancel) {
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                Log.w(TAG, "nothing handles " + intent.getAction());
                onCancel.run();
                return;
            }
            ResultFragment fragment = new ResultFragment();
            fragment._intent = intent;
            fragment._onResult = onResult;
            fragment._onCancel = onCancel;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, "PictureSelector#" + _requestCounter.incrementAndGet())
                    .commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (_intent == null) {
                // Re-created after the process went away: the callbacks are gone.
                _remove();
                return;
            }
            if (savedInstanceState == null) {
                startActivityForResult(_intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            _remove();
            if (resultCode == Activity.RESULT_OK && _onResult != null) {
                _onResult.handle(data);
            } else if (_onCancel != null) {
                _onCancel.run();
            }
        }

        private void _remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /** Builds the LocalMedia list (compressing when asked) and calls back on the main thread. */
    private void _deliverFiles(List<File> files, OnResultCallbackListener<LocalMedia> listener) {
        List<LocalMedia> result = new ArrayList<>();
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            LocalMedia media = new LocalMedia(file.getAbsolutePath(), _mimeOf(file.getName()));
            media.setSize(file.length());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            media.setWidth(Math.max(0, bounds.outWidth));
            media.setHeight(Math.max(0, bounds.outHeight));
            media.setCut(false);
            if (_compress) {
                String compressed = _compressCopy(file, bounds);
                if (compressed != null) {
                    media.setCompressPath(compressed);
                    media.setCompressed(true);
                }
            }
            result.add(media);
        }
        _mainHandler.post(() -> {
            if (result.isEmpty()) {
                listener.onCancel();
            } else {
                listener.onResult(result);
            }
        });
    }

    private String _compressCopy(File file, BitmapFactory.Options bounds) {
        try {
            int sample = 1;
            // PictureSelector compresses with its own scheme. Here the sample size doubles until
            // both sides fit within MAX_SIDE: for example, 4000x3000 needs a sample of 4 and
            // decodes to about 1000x750, which is then written as JPEG at quality 80.
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                return null;
            }
            File dir = _compressSavePath != null && !_compressSavePath.isEmpty() ? new File(_compressSavePath) : _workDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = _workDir();
            }
            File out = new File(dir, "CMP_" + System.nanoTime() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "could not compress " + file + ": " + e);
            return null;
        }
    }

    private File _workDir() {
        File dir = new File(_activity.getCacheDir(), "picture_selector");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean _isImageName(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp") || lower.endsWith(".gif") || lower.endsWith(".bmp");
    }

    private static String _mimeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".bmp")) return "image/bmp";
        return "image/jpeg";
    }

    private static Bitmap.CompressFormat _formatOf(String suffix) {
        return ".png".equalsIgnoreCase(suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }
}
