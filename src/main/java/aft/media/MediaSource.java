package aft.media;

/**
 * The media a Player2 plays; the player reports its duration to progress listeners.
 */
public interface MediaSource {

    int getDuration();
}
