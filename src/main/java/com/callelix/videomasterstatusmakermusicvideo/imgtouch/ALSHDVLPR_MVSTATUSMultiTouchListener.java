package com.callelix.videomasterstatusmakermusicvideo.imgtouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger, and scales and turns it with two.
 */
public class ALSHDVLPR_MVSTATUSMultiTouchListener implements View.OnTouchListener {
    // the last point of a one-finger move, in the parent's coordinates
    private float lastX, lastY;
    // the two-finger gesture as it began
    private float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first finger is kept here. A two-finger gesture takes its start on
                // POINTER_DOWN.
                remember(inParent(view, event, 0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float[] first = inParent(view, event, 0);
                float[] second = inParent(view, event, 1);
                // Later moves compare against these, so scale and turn are relative to where the
                // gesture began.
                startDistance = distance(first, second);
                startAngle = angle(first, second);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on moving the view from where it is
                remember(inParent(view, event, event.getActionIndex() == 0 ? 1 : 0));
                break;
            case MotionEvent.ACTION_MOVE:
                // Only pointers 0 and 1 count; a third finger is ignored.
                if (event.getPointerCount() > 1) {
                    float[] a = inParent(view, event, 0);
                    float[] b = inParent(view, event, 1);
                    // A zero start distance, both fingers on one point, would divide by zero.
                    if (startDistance > 0) {
                        // Example: fingers 100 apart moving to 200 apart, at start scale 1, give
                        // scale 2.
                        float scale = startScale * distance(a, b) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Example: fingers that start level and end one straight below the other add
                    // 90 degrees.
                    view.setRotation(startRotation + angle(a, b) - startAngle);
                } else {
                    float[] point = inParent(view, event, 0);
                    // The step is taken in parent coordinates, so it does not change as the view
                    // itself moves.
                    view.setTranslationX(view.getTranslationX() + point[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + point[1] - lastY);
                    remember(point);
                }
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void remember(float[] point) {
        lastX = point[0];
        lastY = point[1];
    }

    /**
     * The event gives points in the view's own, moved, scaled and turned coordinates.
     */
    private static float[] inParent(View view, MotionEvent event, int pointerIndex) {
        float[] point = {event.getX(pointerIndex), event.getY(pointerIndex)};
        // The matrix holds translation, scale and rotation, so the mapped point is where the user
        // sees the finger.
        view.getMatrix().mapPoints(point);
        // Adding left and top turns the point into the parent's coordinates.
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(float[] a, float[] b) {
        // In degrees, as setRotation takes them. Screen y grows downward, so a positive angle
        // turns clockwise.
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
