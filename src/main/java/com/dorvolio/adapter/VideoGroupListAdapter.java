/*
 * Backs a grid of video groups kept sorted newest first by last-update time. addList merges a
 * batch into the list and re-sorts it, and clear empties the list one row at a time. At bind,
 * every cell but the last shows a group's title and cover, while the last cell shows the add
 * image. Taps are passed, with the cell's current layout position, to a listener set through
 * setOnItemClickListener.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.network.mode.response.VideoItem;
import com.dorvolio.thired.fresco.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoGroupListAdapter extends RecyclerView.Adapter<VideoGroupListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * getList returns this same list, so changes made through it skip the notify calls.
     */
    private List<VideoItem> videolist;

    public VideoGroupListAdapter(Activity activity) {
        this.activity = activity;
        videolist = new ArrayList<>();
    }

    /**
     * Appends the new items, re-sorts the whole list, then marks the old positions changed and the
     * new ones inserted.
     */
    public void addList(List<VideoItem> list) {
        if (list != null) {
            // Taken before addAll so it marks where the inserted range starts: 4 old items plus 2
            // new report positions 4 and 5 as inserted.
            int oldSize = videolist.size();
            videolist.addAll(list);
            // newest first
            Collections.sort(videolist, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem lhs, VideoItem rhs) {
                    // Larger timestamps come first, so an item updated at 200 sorts before one at
                    // 100. Equal times return 0, and since Collections.sort is stable, those items
                    // keep their existing order.
                    return lhs.getLastUpdateLong() > rhs.getLastUpdateLong() ? -1 : (lhs.getLastUpdateLong() == rhs.getLastUpdateLong() ? 0 : 1);
                }
            });
            // The old positions are refreshed because sorting can move old items as well as new
            // ones; the added count is reported as inserted at the end.
            for (int i = 0; i < oldSize; i++) {
                notifyItemChanged(i);
            }
            notifyItemRangeInserted(oldSize, list.size());
        }
    }

    public void clear() {
        // A null or empty list is left alone.
        if (videolist != null && videolist.size() > 0) {
            int len = videolist.size();
            // Removes from the end backwards so each notified index is still valid when reported;
            // for example, 3 items are removed at 2, then 1, then 0.
            for (int i = len - 1; i >= 0; i--) {
                videolist.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Checked at bind time, so cells bound before a listener is set stay without a tap handler
     * until rebound.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;

    }

    public List<VideoItem> getList() {
        return videolist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.home_page_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // the last cell is the "add" entry
        if (position != videolist.size() - 1) {
            // Indices below the last come straight from the sorted list.
            VideoItem item = videolist.get(position);
            holder.textView.setText(item.getTitle());
            holder.textView.setVisibility(View.VISIBLE);
            // An empty image URL clears whatever image the recycled cell last showed.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoader.getInstance().display(holder.imageView, item.getImageUrl());
            } else {
                holder.imageView.setImageURI((String) null);
            }
        } else {
            // The last list item's own title and image are never shown; its cell always shows the
            // add drawable with no label.
            ImageLoader.getInstance().display(holder.imageView, R.drawable.add_friends_img);
            holder.textView.setVisibility(View.GONE);
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the reported position follows any later sorting or
                    // removal.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videolist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_content;
        SimpleDraweeView imageView;
        TextView textView;


        public ViewHolder(View itemView) {
            super(itemView);
            item_content = (RelativeLayout) itemView
                    .findViewById(R.id.item_content);
            imageView = (SimpleDraweeView) itemView
                    .findViewById(R.id.cover_img);
            textView = (TextView) itemView.findViewById(R.id.group_name);
        }
    }
}
