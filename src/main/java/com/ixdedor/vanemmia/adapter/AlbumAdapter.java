/*
 * Binds AlbumItem entries to item_album cells in a RecyclerView: onCreateViewHolder inflates a
 * cell whose ViewHolder looks up its two text views once, and onBindViewHolder fills them for the
 * item at each position.
 */
package com.ixdedor.vanemmia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.model.AlbumItem;

import java.util.List;

/**
 * Album cells: the default album image, the artist (the title when there is no artist) and its
 * song count. The list is the caller's own.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private Context context;
    private List<AlbumItem> items;

    public AlbumAdapter(Context context, List<AlbumItem> items) {
        this.context = context;
        // The list is kept as passed, not copied, so the caller's later changes show only once it
        // notifies this adapter.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlbumItem item = items.get(position);
        String name = item.getArtist();
        // A null or empty artist falls back to the title; the title itself is not checked.
        if (name == null || name.isEmpty()) {
            name = item.getTitle();
        }
        holder.artist.setText(name);
        // The count is passed twice: first to pick the locale's plural form, then as the format
        // argument that fills the number in.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.album_song_count,
                item.getCount(), item.getCount()));
    }

    /**
     * Views of one cell.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView artist;
        TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            artist = (TextView) itemView.findViewById(R.id.albumArtist);
            count = (TextView) itemView.findViewById(R.id.albumCount);
        }
    }
}
