/*
 * Shows the images set through setImageUrl or setImageList in a black dialog, with a ViewPager2 as
 * its body and an indicator anchored to the bottom. show builds this tree fresh on each call. The
 * inner PageAdapter and the page callback both read the builder's _urls and config, so the page
 * count, the indicator text and the per-page options come from that shared state. PageAdapter
 * keeps the dialog so that a tap or a long enough downward drag can dismiss it.
 */
package shared.image.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import shared.image.viewer.config.BannerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen image viewer: a black dialog with one swipeable page per image and a
 * "2/5" indicator. A tap calls the click listener (by default it closes the viewer); with
 * pullDownDrag, dragging a page down by a quarter of the screen closes it too.
 */
public class BannerBuilder {

    /**
     * Read at show time and again each time a page is bound.
     */
    public final BannerConfig config = new BannerConfig();
    private final Context _context;
    /**
     * The pager's page count, the indicator text and each page's URL all come from this list.
     */
    private final List<String> _urls = new ArrayList<>();

    public BannerBuilder(Context context) {
        _context = context;
    }

    /**
     * A null URL leaves the list empty, so show then returns null.
     */
    public BannerBuilder setImageUrl(String url) {
        _urls.clear();
        if (url != null) {
            _urls.add(url);
        }
        return this;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the viewer. A null
     * list clears it.
     */
    public BannerBuilder setImageList(List<String> urls) {
        _urls.clear();
        if (urls != null) {
            _urls.addAll(urls);
        }
        return this;
    }

    /** Opens the viewer; fromView is the view the image was shown in (it may be null). */
    public Dialog show(View fromView) {
        // With no images, no dialog is created and callers get null.
        if (_urls.isEmpty()) {
            return null;
        }
        Dialog dialog = new Dialog(_context, android.R.style.Theme_Black_NoTitleBar);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            if (config.fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        FrameLayout root = new FrameLayout(_context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager2 pager = new ViewPager2(_context);
        pager.setAdapter(new PageAdapter(dialog));
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView indicator = new TextView(_context);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 32 dp to pixels, for example 96 px at density 3.
        indicatorParams.bottomMargin = (int) (32 * _context.getResources().getDisplayMetrics().density);
        root.addView(indicator, indicatorParams);
        // The indicator is hidden for a single image even when indicatorHidden is false.
        indicator.setVisibility(config.indicatorHidden || _urls.size() < 2 ? View.GONE : View.VISIBLE);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based and the text is 1-based, so position 1 of 5 reads "2/5".
                indicator.setText((position + 1) + "/" + _urls.size());
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageSelected(position);
                }
            }
        });
        // Clamps config.position into range: with 5 images, 7 becomes 4 and -2 becomes 0.
        int start = Math.max(0, Math.min(config.position, _urls.size() - 1));
        pager.setCurrentItem(start, false);
        // The start page's text is set directly here rather than left to the page callback.
        indicator.setText((start + 1) + "/" + _urls.size());
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    /**
     * Holds the dialog so that page taps and drags can close it.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Dialog _dialog;

        PageAdapter(Dialog dialog) {
            _dialog = dialog;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_CENTER scales each image to fit inside the page without cropping.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            String url = _urls.get(position);
            // With a null engine nothing is loaded and the page stays blank.
            if (config.imageEngine != null) {
                config.imageEngine.loadImage(imageView.getContext(), url, imageView);
            }
            // Recycled views can keep an offset from an earlier drag, so each bind starts the page
            // back at rest.
            imageView.setTranslationY(0);
            imageView.setOnClickListener(v -> {
                if (config.onClickListener != null) {
                    // The position is read at tap time from getAdapterPosition, not captured at
                    // bind time.
                    config.onClickListener.onClick(_dialog, imageView, holder.getAdapterPosition(), url);
                }
            });
            if (config.pullDownDrag) {
                // A one-element array lets the lambda update the press point, one per bound view.
                final float[] downY = new float[1];
                imageView.setOnTouchListener((v, event) -> {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downY[0] = event.getRawY();
                            // Returning false here lets the view's own touch handling see the
                            // press, so a plain tap still reaches the click listener.
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            float dy = event.getRawY() - downY[0];
                            // Only downward movement shifts the page, and an upward drag is not
                            // consumed.
                            if (dy > 0) {
                                v.setTranslationY(dy);
                                return true;
                            }
                            return false;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            float moved = v.getTranslationY();
                            // The page must move past a quarter of its height to close the viewer:
                            // on a 2000 px page, more than 500 px.
                            if (moved > v.getHeight() / 4f) {
                                _dialog.dismiss();
                                return true;
                            }
                            v.setTranslationY(0);
                            // After any drag this returns true, so the release is consumed and the
                            // drag is not also treated as a tap.
                            return moved > 0;
                        default:
                            return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return _urls.size();
        }
    }
}
