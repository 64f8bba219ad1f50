package com.ixdedor.vanemmia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.database.SongDao;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;

import java.util.List;

/**
 * Track rows that also show a heart: on for a selected track. A tap on the heart saves the track
 * to SongDao as selected, or deletes it by path, so later searches show it as favourite. A save
 * also reports the new favourite to the count endpoint.
 */
public class SearchResultAdapter extends SongAdapter {

    public SearchResultAdapter(Context context, List<Track> items, ItemRemovedListener itemRemovedListener,
                               TrackClickListener trackClickListener) {
        super(context, items, itemRemovedListener, trackClickListener);
    }

    @Override
    public SongAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Track track = getItems().get(position);
        ImageView heart = ((HeartViewHolder) holder).heart;
        heart.setImageResource(track.isSelected() ? R.drawable.ic_heart_outline_white1 : R.drawable.ic_heart_outline);
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongDao songDao = SongDao.getInstance(context);
                if (track.isSelected()) {
                    songDao.deleteByPath(track.getThumbUrl());
                    track.setSelected(false);
                } else {
                    track.setSelected(true);
                    songDao.save(track);
                    PlaybackBroadcasts.submitFavoriteCount(context, track);
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    /**
     * A track row with its heart.
     */
    static class HeartViewHolder extends SongAdapter.ViewHolder {
        ImageView heart;

        HeartViewHolder(View itemView) {
            super(itemView);
            heart = (ImageView) itemView.findViewById(R.id.songHeart);
        }
    }
}
