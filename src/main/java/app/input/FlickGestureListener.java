/*
 * Turns a fast, mostly horizontal fling into navigation for the given activity: a rightward fling
 * sends a Back key press and release, and a leftward one asks FlickHelper to start the forwarded
 * activity. The "pref_enable_flick" preference gates each direction. onDown clears the handled
 * flag for each new gesture, onFling sets it, and onSingleTapUp returns it.
 */
package app.input;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class FlickGestureListener implements GestureDetector.OnGestureListener {

    /**
     * Minimum horizontal travel, in pixels, that a fling must cover before it is examined at all.
     */
    private static final int touchSlop = ViewConfiguration.getTouchSlop();
    private boolean flickHandled;
	private Activity activity;

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here leaves the down event unconsumed by this listener.
        flickHandled = false;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Both events are required; if either is null, the fling is ignored.
        if (e1 != null && e2 != null
                && Math.abs(e2.getX() - e1.getX()) > touchSlop) {
            float xVelocity = Math.abs(velocityX);
            float yVelocity = Math.abs(velocityY);
            // Velocities are in pixels per second. For example, on a 1080 px wide screen,
            // velocityX 1500 and velocityY 400 pass, because 1500 > 1200 and 1500 > 1080.
            if ((xVelocity > yVelocity * 3.0f)
                    && (xVelocity > activity.getResources().getDisplayMetrics().widthPixels)) {
                // 横方向の移動量が縦方向の移動量より大きい場合のみフリックと判断する
                float xDistance = Math.abs(e1.getX() - e2.getX());
                float yDistance = Math.abs(e1.getY() - e2.getY());
                // This distance check applies on top of the velocity test, so a sideways flick
                // that drifted far vertically is still rejected.
                if (xDistance > yDistance) {
                    if (velocityX > 0) {
                    	// The default is "0". Values 0 and 2 enable Back on a rightward fling; any
                    	// other value leaves the fling unhandled.
                    	switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("pref_enable_flick", String.valueOf(0)))) {
                    	case 0:
                    	case 2:
                    		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    		flickHandled = true;
                    		break;
                    	default:
                    		flickHandled = false;
                    		break;
                    	}
                    } else {
                    	// Values 0 and 1 enable forwarding on a leftward fling, and the result
                    	// reports whether an activity was actually started.
                    	switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("pref_enable_flick", String.valueOf(0)))) {
                    	case 0:
                    	case 1:
                    		flickHandled = FlickHelper.startForwardedActivity(activity);
                    		break;
                    	default:
                    		flickHandled = false;
                    		break;
                    	}
                    }
                    if (flickHandled) {
                        // This rewrites the final event's action to cancel, so the handled flick
                        // is not seen as an ordinary release.
                        e2.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    return flickHandled;
                }
            }
        }
        return false;
    }

    /**
     * The activity supplies the screen width, the preferences and the Back key target.
     */
    public FlickGestureListener(Activity flickForwardActivity) {
    	this.activity = flickForwardActivity;
	}

	@Override
    public void onLongPress(MotionEvent e) {
        // do nothing.
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Reports the last fling's outcome, so a tap that ends a handled flick counts as consumed.
        return flickHandled;
    }
}
