/*
 * Callback that is told whether an item is now marked as favourite.
 */
package com.ixdedor.vanemmia.listener;

public interface StateChangeListener {
    void onStateChanged(boolean isFavourite);
}
