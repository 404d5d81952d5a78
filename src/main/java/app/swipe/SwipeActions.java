package app.swipe;

// when the view holder implements this interface, it can retrieve the selected/cleared events
public interface SwipeActions {

    // called when the view holder is cleared
    void onClear();

    // called when the view holder is selected with a non-zero action state
    void onSelected();
}
