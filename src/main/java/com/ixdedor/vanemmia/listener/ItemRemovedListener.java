/*
 * Callback given a removed row's position; TrackListFragment's implementation ignores it.
 */
package com.ixdedor.vanemmia.listener;

public interface ItemRemovedListener {
    void onItemRemoved(int position);
}
