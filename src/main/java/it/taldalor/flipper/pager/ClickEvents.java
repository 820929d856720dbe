package it.taldalor.flipper.pager;

/**
 * Tap callbacks that a page surface passes up through the adapter.
 */
public interface ClickEvents {
    public void onDoubleTap();
    public void onSingleTapUp();
}
