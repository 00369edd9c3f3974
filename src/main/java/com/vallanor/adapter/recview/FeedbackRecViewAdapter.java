/*
 * Shows feedback attachments as image tiles plus an add-image tile in one RecyclerView, with the
 * view type taken from each FeedbackBean. onCreateViewHolder inflates the layout for that type,
 * and onBindViewHolder loads the image or the add icon and routes taps to the
 * FeedbackItemClickListener. addImage and addImages insert new image beans at the front and
 * removeItem deletes one. Each sends the matching change notification so the list stays in step
 * with items.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallanor.R;
import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.ui.widget.img.LoadingImgView;

import lib.common.image.loader.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRecViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<FeedbackBean> items;
    public final LayoutInflater inflater;
    public FeedbackItemClickListener itemClickListener;

    public FeedbackRecViewAdapter(Context context, List<FeedbackBean> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<FeedbackBean> getItems() {
        return items;
    }

    public List<FeedbackBean> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is whatever is stored on the bean; onCreateViewHolder and onBindViewHolder
        // handle only ITEM_TYPE_IMG and ITEM_TYPE_ADD.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case FeedbackBean.ITEM_TYPE_IMG:
                ImgViewHolder imgViewHolder = (ImgViewHolder) holder;
                String loadImg = items.get(position).getLoadImg();
                ImageLoader.loadImage(context, loadImg, imgViewHolder.img);
                imgViewHolder.img.setOnClickListener(view -> {
                    if (itemClickListener != null) {
                        // getAdapterPosition is read at tap time, so the reported index reflects
                        // inserts and removals made after binding.
                        itemClickListener.onImageClick(imgViewHolder.getAdapterPosition(), imgViewHolder.img);
                    }
                });
                break;
            case FeedbackBean.ITEM_TYPE_ADD:
                AddImageViewHolder addImageViewHolder = (AddImageViewHolder) holder;
                addImageViewHolder.add_img.setImageResource(R.mipmap.ic_add_image);
                addImageViewHolder.add_img.setOnClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.onAddImageClick();
                    }
                });
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case FeedbackBean.ITEM_TYPE_IMG:
                View imgView = inflater.inflate(R.layout.item_feedback_img, parent, false);
                holder = new ImgViewHolder(imgView);
                break;
            case FeedbackBean.ITEM_TYPE_ADD:
                View addView = inflater.inflate(R.layout.item_feedback_add, parent, false);
                holder = new AddImageViewHolder(addView);
                break;
        }
        return holder;
    }

    static class ImgViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_img)
        public LoadingImgView img;

        public ImgViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class AddImageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.add_img)
        public ImageView add_img;

        public AddImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemClickListener(FeedbackItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface FeedbackItemClickListener {
        void onAddImageClick();

        void onImageClick(int position, ImageView imageView);
    }

    public void removeItem(int position) {
        // Negative or out-of-range positions are ignored.
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift down by one and are rebound: with five items, removing
        // index 1 leaves four and refreshes indices 1 to 3, a count of 3. Removing the last row
        // leaves nothing after it to refresh.
        if (position != items.size()) {
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void addImages(List<String> imgs) {
        // A null or empty list changes nothing and sends no notification.
        if (imgs == null || imgs.size() <= 0) return;
        List<FeedbackBean> fbs = new ArrayList<>();
        for (String img : imgs) {
            FeedbackBean fb = new FeedbackBean();
            fb.setType(FeedbackBean.ITEM_TYPE_IMG);
            fb.setLoadImg(img);
            fbs.add(fb);
        }
        // New beans go in front of all existing ones, keeping the given order: [A, B] plus [x, y]
        // becomes [x, y, A, B], announced as an insert of 2 at index 0.
        items.addAll(0, fbs);
        notifyItemRangeInserted(0, fbs.size());
    }

    public void addImage(String img) {
        FeedbackBean fb = new FeedbackBean();
        fb.setType(FeedbackBean.ITEM_TYPE_IMG);
        fb.setLoadImg(img);
        // Each single image is placed at index 0, so repeated calls put the newest first.
        items.add(0, fb);
        notifyItemInserted(0);
    }
}
