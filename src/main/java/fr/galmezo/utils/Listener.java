/*
 * Two callbacks that tell a listener of moves to the foreground or the background.
 */
package fr.galmezo.utils;

public interface Listener {
    public void onBecameForeground();
    public void onBecameBackground();
}
