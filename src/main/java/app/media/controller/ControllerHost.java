package app.media.controller;

/**
 * The view that hosts a PlaybackController (it owns the player's video view).
 */
public interface ControllerHost {
}
