/*
 * Calls a named selector on the activity's UI thread after a delay, once or repeatedly, from a
 * background thread that sleeps between firings until invalidate stops it.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import android.app.Activity;

public class NSTimer extends NSObject {
	
	private ObjcMsg selector_;
    private Thread workerThread_;
    private boolean isInvalidated_;
  
    private NSTimer(final Activity activity, final float timerInterval, final Object target, final String selectorName, final Object userInfo,
                    final boolean repeats ) {

        super(activity);

        selector_ = new ObjcMsg(target, selectorName, Object.class);

        // tick is what runs on the UI thread; it invokes selector_ with userInfo.
        final Runnable tick = new Runnable() {

            public void run() {
                selector_.invoke(userInfo);
            }
        };

        workerThread_ = new Thread() {

            @Override
            public void run() {

                while (!isInterrupted()) {
                    try {
                        // The interval is in seconds, so 0.5 becomes 500 ms; the first firing
                        // comes only after one full interval.
                        Thread.sleep((int) (timerInterval * 1000f));
                    } catch (InterruptedException e) {
                        return;
                    }

                    // Checked after each sleep so an invalidate arriving once the sleep has ended
                    // still prevents the next firing.
                    if (isInvalidated_) {
                        break;
                    }

                    activity_.runOnUiThread(tick);

                    if (!repeats) {
                        break;
                    }
                }
            }
        };

        isInvalidated_ = false;
        workerThread_.start();
    }

  public static NSTimer scheduledTimerWithTimeInterval(final Activity activity, final float timerInterval, final Object target, final String selectorName, final Object userInfo, final boolean repeats)
  {
	  return new NSTimer(activity,timerInterval, target, selectorName, userInfo, repeats );
  }
  /**
   * Sets the flag and interrupts the sleep, which ends the thread; a tick already posted to the UI
   * thread may still run.
   */
  public void invalidate()
  {
	    isInvalidated_ = true;
        workerThread_.interrupt();
  }
}
