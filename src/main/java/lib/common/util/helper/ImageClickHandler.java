package lib.common.util.helper;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import common.util.picture.ResultCallback;
import common.util.picture.engine.ImageLoadEngine;
import shared.image.viewer.BannerBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The screens' small helpers, kept together under the one name they all import:
 * a coloured text span, string checks, decimal-string counting, the image picker and the
 * image preview.
 */
public class ImageClickHandler {

    /** Mainland mobile numbers: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private ImageClickHandler() {
    }

    // ---- text span

    /**
     * Shows text in textView with the characters from range.first (inclusive) to range.second
     * (exclusive) in color. A range outside the text is clipped to it.
     */
    public static void setTextColorSpan(TextView textView, String text, int color, Pair<Integer, Integer> range) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            textView.setText("");
            return;
        }
        int start = range == null || range.first == null ? 0 : Math.max(0, Math.min(range.first, text.length()));
        int end = range == null || range.second == null ? text.length() : Math.max(start, Math.min(range.second, text.length()));
        SpannableString spannable = new SpannableString(text);
        if (end > start) {
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    public static void setSpanColor(TextView textView, String text, int color, Pair<Integer, Integer> range) {
        setTextColorSpan(textView, text, color, range);
    }

    public static void setHighlight(TextView textView, String text, int color, Pair<Integer, Integer> range) {
        setTextColorSpan(textView, text, color, range);
    }

    public static void applyColorSpan(TextView textView, String text, int color, Pair<Integer, Integer> range) {
        setTextColorSpan(textView, text, color, range);
    }

    // ---- checks

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty() || "null".equals(text.trim());
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isMobile(String phone) {
        return isMobileNumber(phone);
    }

    // ---- decimal-string math (counts arrive from the server as strings)

    public static String add(String value, String delta) {
        return _toDecimal(value).add(_toDecimal(delta)).stripTrailingZeros().toPlainString();
    }

    /** Never goes below zero: a count of "0" minus "1" stays "0". */
    public static String subtract(String value, String delta) {
        BigDecimal result = _toDecimal(value).subtract(_toDecimal(delta));
        if (result.signum() < 0) {
            result = BigDecimal.ZERO;
        }
        return result.stripTrailingZeros().toPlainString();
    }

    public static String addCount(String value, String delta) {
        return add(value, delta);
    }

    public static String subtractCount(String value, String delta) {
        return subtract(value, delta);
    }

    /** Null, empty or non-numeric text counts as 0. */
    private static BigDecimal _toDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    // ---- image picker

    /** Gallery pick of up to maxSelectNum images. */
    public static void selectImages(Activity activity, int maxSelectNum, boolean enableCrop, ResultCallback callback) {
        pickImages(activity, PictureMimeType.ofImage(), maxSelectNum, enableCrop, false, callback);
    }

    /** Gallery pick of up to maxSelectNum images; one image picks in single mode. */
    public static void pickImages(Activity activity, int maxSelectNum, boolean enableCrop, ResultCallback callback) {
        pickImages(activity, PictureMimeType.ofImage(), maxSelectNum, enableCrop, false, callback);
    }

    public static void pickImage(Activity activity, int chooseMode, int maxSelectNum, boolean enableCrop,
                                 boolean circleCrop, ResultCallback callback) {
        pickImages(activity, chooseMode, maxSelectNum, enableCrop, circleCrop, callback);
    }

    /**
     * Opens the gallery for up to maxSelectNum images of chooseMode, compressed into
     * getCompressPath(); the picked paths go to callback. Nothing picked calls nothing.
     */
    public static void pickImages(Activity activity, int chooseMode, int maxSelectNum, boolean enableCrop,
                                  boolean circleCrop, ResultCallback callback) {
        if (activity == null || maxSelectNum <= 0) {
            return;
        }
        PictureSelector.create(activity)
                .openGallery(chooseMode)
                .loadImageEngine(new ImageLoadEngine())
                .selectionMode(maxSelectNum == 1 ? PictureConfig.SINGLE : PictureConfig.MULTIPLE)
                .maxSelectNum(maxSelectNum)
                .isCamera(true)
                .enableCrop(enableCrop)
                .circleDimmedLayer(circleCrop)
                .compress(true)
                .compressSavePath(getCompressPath())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        handleResult(callback, result);
                    }
                });
    }

    /** The folder camera shots are saved in (created if needed), or null if none can be made. */
    public static String getCameraPath(Activity activity) {
        if (activity == null) {
            return null;
        }
        File base = activity.getExternalFilesDir(null);
        if (base == null) {
            base = activity.getFilesDir();
        }
        File dir = new File(base, "camera");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    /** The folder compressed copies are written to, under the app's cache. */
    public static String getCompressPath() {
        File dir = new File(System.getProperty("java.io.tmpdir", "/tmp"), "compress");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Passes each item's best path (compressed, else cropped, else original) to callback. */
    public static void handleResult(ResultCallback callback, List<LocalMedia> result) {
        List<String> paths = new ArrayList<>();
        if (result != null) {
            for (LocalMedia media : result) {
                String path;
                if (media.isCompressed() && media.getCompressPath() != null) {
                    path = media.getCompressPath();
                } else if (media.isCut() && media.getCutPath() != null) {
                    path = media.getCutPath();
                } else {
                    path = media.getPath();
                }
                if (path != null && !path.isEmpty()) {
                    paths.add(path);
                }
            }
        }
        if (callback != null) {
            callback.onResult(paths);
        }
    }

    // ---- image preview

    /** Opens the full-screen viewer on urls, starting at position. */
    public static void handleClick(Context context, int position, List<String> urls, ImageView imageView) {
        if (context == null || urls == null || urls.isEmpty()) {
            return;
        }
        BannerBuilder builder = new BannerBuilder(context);
        builder.config.setPosition(Math.max(0, Math.min(position, urls.size() - 1)));
        builder.setImageList(new ArrayList<>(urls));
        builder.show(imageView);
    }
}
