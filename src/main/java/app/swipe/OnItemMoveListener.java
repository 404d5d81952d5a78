/*
 * Receives a row move as source and target adapter positions.
 */
package app.swipe;

public interface OnItemMoveListener {

    boolean onMove(int source, int target);
}
