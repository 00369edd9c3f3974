/*
 * Arranges image views in a grid of square cells sized from the view's own width, up to nine
 * unless showAll is set. setUrlList stores the urls; layoutChildren rebuilds all children from
 * them, sets this view's height from the row count and positions each child by calling layout on
 * it through placeChild. The first onLayout records the width and cell size and posts the first
 * rebuild; later url changes post one at once. Subclasses load the images and handle clicks.
 */
package com.ssm.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ssm.image_load.R;

import java.util.ArrayList;
import java.util.List;

public abstract class NineGridLayout extends ViewGroup {
    public int imageSize;//每项的宽高
    public float spacing = 3;//px
    public ArrayList<String> urls = new ArrayList<>();
    public int width;
    public int rowCount;//确认几行
    public int columnCount;//确认几列
    public Context context;
    public boolean showAll = false;//是否显示所有

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public boolean firstLayout = true;

    public void refreshImages() {
        // Posted so the rebuild runs after the current layout pass; layoutChildren changes this
        // view's layout params, which asks for another layout.
        post(new Runnable() {
            @Override
            public void run() {
                layoutChildren(NineGridLayout.this);
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        width = r - l;
        // Three cells and two gaps fill the width: a 300 px wide view with spacing 3 gets (300 -
        // 6) / 3 = 98 px cells.
        imageSize = (int) ((width - spacing * 2) / 3);
        // Before the first layout, width and imageSize are still 0, so setUrlList does not rebuild
        // and this posted rebuild uses whatever urls are set by then; the flag makes it happen
        // once.
        if (firstLayout) {
            refreshImages();
            firstLayout = false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    //设置图片之间的间隙
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setUrlList(List<String> urlList) {
        // Null and empty lists only hide the view and return, leaving the stored urls and children
        // as they were.
        if (countItems(urlList) == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        urls.clear();
        urls.addAll(urlList);
        if (!firstLayout) {
            refreshImages();
        }
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        spacing = a.getDimension(R.styleable.NineGridLayout_sapcing, 3);
        a.recycle();
        this.context = context;
        if (countItems(urls) == 0) {
            setVisibility(GONE);
        }
    }

    /**
     * 根据图片数量计算行列和自身高度，并排列所有子view
     */
    public static void layoutChildren(NineGridLayout view) {
        view.removeAllViews();
        final int len = view.countItems(view.urls);
        if (len > 0) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
        // One image gets a single square of imageSize at the top left, and the view's height is
        // set to that square.
        if (len == 1) {
            String url = view.urls.get(0);
            RatioImageView imageView = view.createImageView(0, url);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = view.imageSize;
            view.setLayoutParams(layoutParams);
            imageView.layout(0, 0, view.imageSize, view.imageSize);
            if (view.loadImageAt(imageView, url, view.width))
                view.placeChild(imageView, 0, url, false);
            else
                view.addView(imageView);
        } else {
            // Shapes by count: 2 or 3 make one row, 4 a 2 by 2, 5 or 6 a 2 by 3, 7 or more three
            // columns and three rows, or with showAll enough rows for all, e.g. 10 images give 10
            // / 3 = 3 plus 1 for the remainder, so 4 rows.
            if (len <= 3) {
                view.rowCount = 1;
                view.columnCount = len;
            } else if (len <= 6) {
                view.rowCount = 2;
                view.columnCount = 3;
                if (len == 4) {
                    view.columnCount = 2;
                }
            } else {
                view.columnCount = 3;
                if (view.showAll) {
                    view.rowCount = len / 3;
                    view.rowCount = len % 3 > 0 ? view.rowCount + 1 : view.rowCount;
                } else {
                    view.rowCount = 3;
                }
            }
            int imageSize = view.imageSize;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Rows plus the gaps between them: two rows of 98 px with spacing 3 give 199 px.
            layoutParams.height = (int) (imageSize * view.rowCount + view.spacing * (view.rowCount - 1));
            view.setLayoutParams(layoutParams);
            for (int i = 0; i < len; i++) {
                String url = view.urls.get(i);
                if (!view.showAll) {
                    // Without showAll only nine cells exist; with more than nine urls the ninth
                    // cell gets the overflow label and the loop stops, so 12 urls show 9 images
                    // and "+3". With 7 to 9 urls every image is placed plainly.
                    if (i < 8) {
                        view.placeChild(view.createImageView(i, url), i, url, false);
                    } else {
                        if (len > 9) {
                            view.placeChild(view.createImageView(i, url), i, url, true);
                            break;
                        } else {
                            view.placeChild(view.createImageView(i, url), i, url, false);
                        }
                    }
                } else {
                    view.placeChild(view.createImageView(i, url), i, url, false);
                }
            }
        }
    }

    public final RatioImageView createImageView(final int position, final String url) {
        RatioImageView imageView = new RatioImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The click reports the cell's index and url together with the layout's own url list, not
        // a copy.
        imageView.setOnClickListener(v -> NineGridLayout.this.onImageClick(position, url, urls));
        return imageView;
    }

    public abstract void onImageClick(int position, String url, ArrayList<String> imageUrls);

    public final void placeChild(RatioImageView imageView, int childIndex, String url, boolean isOver9) {
        int imageWidth = (int) ((width - spacing * 2) / 3);
        int[] position = new int[2];
        // Finds the row and column whose index i * columnCount + j equals childIndex; an index
        // outside the grid leaves the cell at row 0, column 0.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (i * columnCount + j != childIndex) {
                    continue;
                }
                position[0] = i;
                position[1] = j;
            }
        }
        // Cells step by cell size plus spacing: with 98 px cells and spacing 3, column 2 starts at
        // 202.
        int l = (int) ((imageWidth + spacing) * position[1]);
        int t = (int) ((imageWidth + spacing) * position[0]);
        int r = l + imageWidth;
        int b = t + imageWidth;
        imageView.layout(l, t, r, b);
        addView(imageView);
        if (isOver9) {
            int over = countItems(urls) - 9;
            if (over > 0) {
                TextView textView = new TextView(context);
                textView.setText("+" + String.valueOf(over));
                textView.setTextColor(Color.WHITE);
                int half = imageWidth / 2;
                Paint paint = new Paint();
                paint.setTextSize(30);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Top padding of half the cell minus one line height, measured with a 30 px paint,
                // moves the text down toward the middle of the cell.
                int textHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent));
                textView.setPadding(0, half - textHeight, 0, 0);
                textView.setTextSize(30);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(Color.BLACK);
                textView.getBackground().setAlpha(120);
                textView.layout(l, t, r, b);
                addView(textView);
            }
        }
        loadImage(imageView, url);
    }

    public abstract void loadImage(RatioImageView imageView, String url);

    public abstract boolean loadImageAt(RatioImageView imageView, String url, int width);

    /**
     * 设置RatioImageView的宽高
     */
    public void setChildSize(RatioImageView childView, int w, int h) {
        // Sizes the child, places it at the top left and makes this view exactly as tall as the
        // child.
        childView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        childView.layout(0, 0, w, h);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = h;
        setLayoutParams(layoutParams);
    }

    //集合为空时返回0
    public final int countItems(@Nullable List<String> urlList) {
        return urlList == null || urlList.size() == 0 ? 0 : urlList.size();
    }
}
