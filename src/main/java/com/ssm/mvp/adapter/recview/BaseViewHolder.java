/*
 * Wraps one inflated row of a RecyclerView and offers chained setters that look up a child by id,
 * skip it when absent and return the holder. Lookups go through findView, which caches found views
 * per id so later binds of the same row skip the tree search. Image urls go to ImageLoader, with
 * the placeholder resource used in place of an empty url.
 */
package com.ssm.mvp.adapter.recview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ssm.mvp.R;
import com.ssm.mvp.view.widget.button.StateButton;

import lib.common.image.loader.util.ImageLoader;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Drawable shown when an image url is null or empty; it can be changed per holder before
     * binding.
     */
    public int placeholderRes = R.drawable.ic_launcher;
    public Context context;
    /**
     * Created on the first findView call and keyed by view id.
     */
    public SparseArray<View> views;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }


    public static BaseViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(context, view);
    }


    public <T> BaseViewHolder setImageUrl(int viewId, String url) {
        ImageView view = findView(viewId);
        if(view != null) {
            if(isEmpty(url)) {
                ImageLoader.load(context, placeholderRes, view);
            } else {
                ImageLoader.load(context, url, view);
            }
        }
        return this;
    }

    public BaseViewHolder setImageUrlOrDefault(int viewId, String url) {
        ImageView view = findView(viewId);
        if(view != null) {
            if(isEmpty(url)) {
                ImageLoader.display(context, placeholderRes, view);
            } else {
                ImageLoader.display(context, url, view);
            }
        }
        return this;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        if(view != null) {
            if(isEmpty(text)) {
                // A null or empty text shows the _zero string resource instead of leaving the old
                // text in place.
                view.setText(context.getString(R.string._zero));
            } else {
                view.setText(text);
            }
        }
        return this;
    }
    /**
     * @param color #0000FF
     */
    public BaseViewHolder setTextColor(int viewId, String color) {
        TextView view = findView(viewId);
        if(view != null) {
            if(color != null) {
                // Color.parseColor takes forms like #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on other strings; null leaves the color unchanged.
                view.setTextColor(Color.parseColor(color));
            }
        }
        return this;
    }

    public <T extends View> T findView(int viewId) {
        if (views == null) {
            views = new SparseArray<>();
        }
        View view = views.get(viewId);
        // A missing id stores null, and the next call sees null and searches again, so only found
        // views are effectively cached.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast to whatever type the caller asks for; a wrong type fails with
        // ClassCastException where the result is used.
        return (T) view;
    }

    public BaseViewHolder setBackgroundRes(int viewId, @DrawableRes int resId) {
        View view = findView(viewId);
        if(view != null) {
            // A StateButton gets the resource through setUnableBackgroundColor; other views take
            // it as a background resource.
            if(view instanceof StateButton) {
                ((StateButton)view).setUnableBackgroundColor(resId);
            } else {
                view.setBackgroundResource(resId);
            }
        }
        return this;
    }

    public BaseViewHolder setVisible(int viewId, int visibility) {
        View view = findView(viewId);
        if(view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public BaseViewHolder setButtonText(int viewId, String text) {
        Button button = findView(viewId);
        if(button != null) {
            button.setText(text);
        }
        return this;
    }

    public BaseViewHolder setImageRes(int viewId, @DrawableRes int resId) {
        ImageView view = findView(viewId);
        if(view != null) {
            view.setImageResource(resId);
        }
        return this;
    }


    public BaseViewHolder setOnClick(int viewId, View.OnClickListener onClickListener) {
        View view = findView(viewId);
        if(view != null) {
            view.setOnClickListener(onClickListener);
        }
        return this;
    }

    public BaseViewHolder setOnClickListeners(View.OnClickListener onClickListener, int... intList) {
        // Each listed id gets the same listener; ids with no view are skipped.
        for (int viewId : intList) {
            View view = findView(viewId);
            if(view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
        return this;
    }

    public BaseViewHolder setEnabled(int viewId, boolean enabled) {
        View view = findView(viewId);
        if(view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public final boolean isEmpty(String str) {
        // Null and zero-length strings both count as empty.
        return str == null || TextUtils.isEmpty(str);
    }
}
