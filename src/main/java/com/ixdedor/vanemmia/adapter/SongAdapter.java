package com.ixdedor.vanemmia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.UI.BaseActivity;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of tracks: image, title, artist and a button that adds the track to the play queue or
 * takes it out. The list is the caller's own; the caller changes it and notifies.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {
    protected Context context;
    private List<Track> items;
    private ItemRemovedListener itemRemovedListener;
    private TrackClickListener trackClickListener;

    public SongAdapter(Context context, List<Track> items, ItemRemovedListener itemRemovedListener,
                       TrackClickListener trackClickListener) {
        this.context = context;
        this.items = items;
        this.itemRemovedListener = itemRemovedListener;
        this.trackClickListener = trackClickListener;
    }

    public List<Track> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Track track = items.get(position);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        // fileUrl is the image; thumbUrl is the audio.
        if (track.getFileUrl() != null && !track.getFileUrl().isEmpty()) {
            Picasso.with(context).load(track.getFileUrl())
                    .placeholder(R.drawable.ic_default_albulm)
                    .error(R.drawable.ic_default_albulm)
                    .into(holder.image);
        } else {
            Picasso.with(context).load(R.drawable.ic_default_albulm).into(holder.image);
        }
        holder.queueButton.setText(PlaybackBroadcasts.isInQueue(track) ? R.string.queue_remove : R.string.queue_add);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClickListener.onTrackClick(track);
            }
        });
        holder.queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQueue(track, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Takes the track out of the play queue when it is there (matched by thumb URL, as
     * isInQueue does) and tells the listener; otherwise appends it. Either way has the screen
     * (always a BaseActivity) show the queue as it now is, then redraws the row.
     * <p>
     * The stored index follows the track that plays and stays inside the queue. When the playing
     * track itself goes, the one in its place plays if playback was on; a paused player, or one
     * whose queue is now empty, is stopped as by the notification's Close.
     */
    private void toggleQueue(Track track, int position) {
        List<Track> queue = PlaybackBroadcasts.playlist;
        if (PlaybackBroadcasts.isInQueue(track)) {
            int index = AlarmPrefs.getCurrentIndex(context);
            boolean playingRemoved = false;
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (track.getThumbUrl().equals(queue.get(i).getThumbUrl())) {
                    queue.remove(i);
                    playingRemoved |= i == index;
                    if (i < index) {
                        index--;
                    }
                }
            }
            AlarmPrefs.setCurrentIndex(context, Math.max(0, Math.min(index, queue.size() - 1)));
            if (queue.isEmpty() || playingRemoved && !AlarmPrefs.isPlaying(context)) {
                PlaybackBroadcasts.sendDelete(context);
            } else if (playingRemoved) {
                PlaybackBroadcasts.sendBroadcastAction(context);
            }
            itemRemovedListener.onItemRemoved(position);
        } else {
            queue.add(track);
        }
        ((BaseActivity) context).refreshData();
        notifyItemChanged(position);
    }

    /**
     * Views of one row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView artist;
        Button queueButton;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.songImage);
            title = (TextView) itemView.findViewById(R.id.songTitle);
            artist = (TextView) itemView.findViewById(R.id.songArtist);
            queueButton = (Button) itemView.findViewById(R.id.songQueueButton);
        }
    }
}
