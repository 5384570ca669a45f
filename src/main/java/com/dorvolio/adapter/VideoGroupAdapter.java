/*
 * Backs a RecyclerView of video thumbnails whose list can grow at either end: addLeft prepends a
 * batch and addList appends one, both reversing the batch first, and removeItem drops items by ID.
 * Each row shows the snapshot image and a play or pause button, with the pause look going to the
 * item whose ID equals selectedId. Clicks and long presses are forwarded, with the row's current
 * layout position, to a listener set through setOnItemClickListener.
 */
package com.dorvolio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvolio.R;
import com.dorvolio.network.mode.response.VideoListItem;
import com.dorvolio.thired.fresco.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoGroupAdapter extends RecyclerView.Adapter<VideoGroupAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * Owned by the adapter, but getList hands out this same list, so outside changes bypass the
     * notify calls.
     */
    private List<VideoListItem> video_list;

    public VideoGroupAdapter(Activity activity) {
        mActivity = activity;
        video_list = new ArrayList<>();
    }

    /**
     * Defaults to 0. Setting it does not rebind rows, so the button look changes only after a
     * notify or a rebind.
     */
    private int selectedId;

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public List<VideoListItem> getList() {
        return video_list;
    }

    /**
     * Reverses the caller's list in place, then inserts it at the front. A batch [a, b, c] ends up
     * as c, b, a ahead of the old items and is reported as three insertions from position 0.
     */
    public void addLeft(List<VideoListItem> list) {

        if (list != null) {
            Collections.reverse(list);
            video_list.addAll(0, list);
            notifyItemRangeInserted(0, list.size());
        }
    }

    public void removeItem(String id) {
        for (int i = 0; i < video_list.size(); i++) {
            // IDs are compared as text, so id must match the String.valueOf form of the item's ID.
            if (String.valueOf(video_list.get(i).getId()).equals(id)) {
                video_list.remove(i);
                // The position is notified right after the removal so the view stays in step with
                // the list.
                notifyItemRemoved(i);
            }
        }
    }

    public void addList(List<VideoListItem> list) {
        if (list != null) {
            Collections.reverse(list);
            // The old size marks where the batch starts: with 5 items and a batch of 3, positions
            // 5 to 7 are reported as inserted.
            int oldIndex = video_list.size();
            video_list.addAll(list);
            notifyItemRangeInserted(oldIndex, list.size());

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(
                R.layout.piazza_video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoListItem videoListItem = video_list.get(position);
        // The upload time is set, but the label is hidden on the next line, so it never shows.
        holder.video_name.setText(video_list.get(position).getUptime());
        holder.video_name.setVisibility(View.GONE);
        holder.video_btn.setBackgroundResource(videoListItem.getId() == selectedId ? R.drawable.piazza_btn_pause_selector : R.drawable.piazza_btn_play_selector);
        ImageLoader.getInstance().display(holder.snap_url, video_list.get(position).getSnapUrl());
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so after inserts at the front the reported position is
                    // the row's current one, not the one it was bound at.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // The long press is consumed, so lifting the finger does not also click.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return video_list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView video_name;
        SimpleDraweeView snap_url;
        ImageView video_btn;

        ViewHolder(View itemView) {
            super(itemView);
            video_name = (TextView) itemView.findViewById(R.id.video_name);
            snap_url = (SimpleDraweeView) itemView
                    .findViewById(R.id.snap_url);
            video_btn = (ImageView) itemView.findViewById(R.id.video_btn);
        }
    }

    /**
     * Checked at bind time, so rows bound before a listener is set get no click handlers until
     * rebound.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;

    }
}
