package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener {
    /**
     * Point with a copy constructor, used for scroll deltas and positions.
     */
    class Vector2D extends Point {
        public Vector2D(int x, int y) {
            super(x, y);
        }
        public Vector2D(Vector2D v) {
            super(v.x, v.y);
        }
    }

    /**
     * Both vectors start at (0, 0), so neither field is null after construction.
     */
    public static class ScrollDescriptor {
        public Vector2D consumed = new Vector2D(0, 0);
        public Vector2D delta    = new Vector2D(0, 0);
    }

    boolean onDown(MotionEvent e);

    boolean onUp(MotionEvent e);

    ScrollDescriptor canScroll(Vector2D delta);

    /**
     * Given the desired delta, retrieve the actual delta to use.
     */
    Vector2D allowScroll(Vector2D delta);

    /**
     * Go ahead and apply the scroll.
     * @param current The current scroll position.
     * @param desired The desired size of scroll to apply.
     * @param allowed The allowed size of the scroll to apply.
     * @return The amount of desired scroll that was consumed
     */
    Vector2D doScroll(Vector2D current, Vector2D desired, ScrollDescriptor allowed);

    void onCancel();

    boolean onSingleTapUp(MotionEvent e);

    void onLongPress(MotionEvent e);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    void onShowPress(MotionEvent e);


    /**
     * Defaults do nothing: taps, flings, onDown and onUp report not handled, and canScroll and
     * doScroll return null, so callers must accept null from either.
     */
    class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public ScrollDescriptor canScroll(Vector2D delta) {
            return null;
        }

        public Vector2D allowScroll(Vector2D delta) {
            // Returns the same instance it was given, so the whole desired delta is allowed
            // unchanged.
            return delta;
        }

        public Vector2D doScroll(Vector2D current, Vector2D desired, ScrollDescriptor allowed) {
            return null;
        }

        public void onCancel() {

        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


        public boolean onUp(MotionEvent e) {
            return false;
        }

    }
}
