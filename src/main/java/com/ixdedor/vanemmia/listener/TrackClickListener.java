/*
 * Callback that receives a clicked Track; TrackListFragment plays it.
 */
package com.ixdedor.vanemmia.listener;

import com.ixdedor.vanemmia.model.Track;

public interface TrackClickListener {
    void onTrackClick(Track track);
}
