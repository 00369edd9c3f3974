/*
 * Grid view group that shows one image cell per URL string, creating ImageView children lazily
 * through an ImageCreator. setUrls stores the list, derives the row and column counts and requests
 * layout. onMeasure then sizes the cells from the available width, and onLayout creates or reuses
 * one child per URL, loads the image into it, positions it and hides surplus children. A single
 * image gets a cell sized from singleImageRatio and singleImageScale, or in clip mode from its
 * drawable's bounds. Tapping a cell passes its index and the whole URL list to ImageClickHandler.
 */
package com.vallanor.ui.widget.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallanor.R;

import lib.common.util.helper.ImageClickHandler;
import d.d.g.c.c.DefaultImageCreator;
import d.j.a.b.h.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LGNineGridView extends ViewGroup
{
    /**
     * Mode 1 (DISPLAY_MODE_CLIP) sizes a lone image from its drawable; other values use the ratio
     * and scale.
     */
    public int displayMode = 2;

    private static final int DISPLAY_MODE_CLIP = 1;

    /**
     * Fraction of the content width given to a lone image's cell; its height is that width times
     * singleImageScale.
     */
    public float singleImageRatio = 2 / 3f;
    public int spacing = 0;

    /**
     * Set by setUrls; onLayout divides by columns to find each cell's row and column.
     */
    public int columns;
    public int rows;
    /**
     * Cell size computed in onMeasure and read in onLayout, so a measure pass must come before
     * layout.
     */
    public int itemWidth = 0;
    public int itemHeight = 0;

    public final List<String> urls = new ArrayList<>();

    public float singleImageScale = 1.0f;

    public Context context;
    public ImageCreator imageCreator;

    public LGNineGridView(Context context)
    {
        super(context);
        initAttrs(context, null);
    }

    public LGNineGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public LGNineGridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LGNineGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs)
    {
        this.context = context;

        // Default gap of 2 dp when the attribute is absent; getDimension returns pixels, truncated
        // by the cast.
        int defaultSpacing = DensityUtils.dpToPx(2.0f);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LGNineGridView);
        spacing = (int) typedArray.getDimension(R.styleable.LGNineGridView_lgSpacing, defaultSpacing);
        singleImageScale = typedArray.getFloat(R.styleable.LGNineGridView_lgSingleImageScale, 1.0f);
        displayMode = typedArray.getInteger(R.styleable.LGNineGridView_lgDisplayMode, 2);
        singleImageRatio = typedArray.getFloat(R.styleable.LGNineGridView_lgSingleImageRatio, 2 / 3f);
        typedArray.recycle();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The loop runs over URLs, not existing children: child i serves URL i, and a missing
        // child is created and appended, keeping the child index equal to the URL index.
        int childrenCount = urls.size();
        if (childrenCount == 0) {
            return;
        }

        int left, top, right, bottom;
        int cellWidth = itemWidth;
        int cellHeight = itemHeight;
        int childCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            String item = urls.get(i);

            ImageView imageView = (ImageView) getChildAt(i);
            if (imageView == null) {
                if (imageCreator == null)
                    imageCreator = DefaultImageCreator.getInstance();
                imageView = imageCreator.createImageView(context);

                // The position is captured once at creation; a reused child keeps it, which stays
                // correct because child i always serves URL i.
                final int position = i;
                final ImageView finalImageView = imageView;
                imageView.setOnClickListener(view -> ImageClickHandler.handleClick(context, position, urls, finalImageView));

                addView(imageView);
            }
            // The image is loaded again on every layout pass, not only when the view is created.
            imageCreator.loadImage(context, item, imageView);    // 加载图片

            imageView.setVisibility(VISIBLE);

            // With 3 columns, cell width 100 and spacing 4, item 4 sits in column 1, row 1, so
            // left and top are each padding plus 104.
            int column = i % columns;
            left = getPaddingLeft() + column * (cellWidth + spacing);
            right = left + cellWidth;

            int row = i / columns;
            top = getPaddingTop() + row * (cellHeight + spacing);
            bottom = top + cellHeight;

            imageView.layout(left, top, right, bottom);
        }

        // Children beyond the URL count are hidden rather than removed, so they can be reused when
        // the list grows.
        if (childrenCount < childCount) {
            for (int i = childrenCount; i < childCount; i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                imageView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int imageCount = urls.size();
        if (imageCount == 0) {
            // With no URLs the whole view is hidden and keeps the dimensions super.onMeasure
            // stored.
            this.setVisibility(View.GONE);
            return;
        }

        int originalWidth = getSuggestedMinimumWidth();
        originalWidth = originalWidth + getPaddingLeft() + getPaddingRight();
        // Under EXACTLY the spec size is used; otherwise it is the padded suggested minimum width,
        // capped at the spec size for AT_MOST.
        int width = ViewGroup.resolveSizeAndState(originalWidth, widthMeasureSpec, 0);
        int singleWidth = width - getPaddingLeft() - getPaddingRight();

        if (imageCount == 1) {
            // Content width 300 with ratio 2/3 and scale 1.0 gives a 200 by 200 cell.
            itemWidth = (int) (singleWidth * singleImageRatio);
            itemHeight = (int) (itemWidth * singleImageScale);
            if (displayMode == DISPLAY_MODE_CLIP) {
                ImageView imageView = (ImageView) getChildAt(0);
                if (imageView != null && imageView.getDrawable() != null) {
                    Rect rect = imageView.getDrawable().getBounds();
                    int imageWidth = rect.width();
                    int imageHeight = rect.height();

                    itemWidth = imageWidth;
                    itemHeight = imageHeight;
                    // A drawable wider than the view is scaled to the full width, keeping its
                    // aspect: 800x600 in a 400-wide view becomes 400x300.
                    if (itemWidth >= width) {
                        itemWidth = width;
                        itemHeight = itemWidth * imageHeight / imageWidth;
                    }
                }
            }
        } else {
            // Cells are square, and the width is divided by 3 whatever columns is: 300 px content,
            // 6 px spacing and 3 columns give (300-12)/3 = 96.
            itemWidth = (singleWidth - spacing * (columns - 1)) / 3;
            itemHeight = itemWidth;
        }

        // Two rows of 96 with spacing 6 give 198, plus top and bottom padding.
        int height = rows * itemHeight + (rows - 1) * spacing + getPaddingTop();
        height += getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    /**
     * 设置GridView应该显示的URL图片列表
     */
    public void setUrls(List<String> imagesList)
    {
        // A null or empty list hides the view and leaves the previous URLs in place.
        if (null == imagesList || imagesList.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        // filterEmptyUrls strips null and empty entries from the caller's list in place and
        // returns that same list, so this identity check returns early only when the argument is
        // this view's own urls list.
        if (urls == filterEmptyUrls(imagesList)) {
            return;
        }

        setVisibility(View.VISIBLE);

        urls.clear();
        urls.addAll(imagesList);

        int n = imagesList.size();
        // Rows are n/3 rounded up: 7 URLs give 6/3+1 = 3 rows. The columns value computed here is
        // replaced just below.
        this.rows = (n - 1) / 3 + 1;
        this.columns = (n - 1) % 3 + 1;
        if (n == 4) {    // 四张图特殊处理一下，变成 2x2 型
            this.rows = 2;
            this.columns = 2;
        } else {
            // Every count other than four uses three columns, including one to three images.
            this.columns = 3;
        }
        requestLayout();
    }

    public void setImageCreator(ImageCreator imageCreator)
    {
        this.imageCreator = imageCreator;
    }

    public List<String> filterEmptyUrls(List<String> urls)
    {
        Iterator<String> iterator = urls.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            // Removal goes through the iterator, so the argument must be mutable; an unmodifiable
            // list throws UnsupportedOperationException here.
            if (url == null || TextUtils.isEmpty(url)) {
                iterator.remove();
            }
        }
        return urls;
    }

    /**
     * Supplies the view for each grid cell and loads a URL into it; DefaultImageCreator's instance
     * is used when none has been set.
     */
    public interface ImageCreator
    {
        ImageView createImageView(Context context);

        void loadImage(Context context, String url, ImageView imageView);
    }
}
