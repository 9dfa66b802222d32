/*
 * Stand-in for the InteractivePlayerView library's listener, which no registry serves: told the id
 * of the action that was clicked on the player view.
 */
package co.mobiwise.library;

public interface OnActionClickedListener {
    void onActionClicked(int id);
}
