/*
 * Runs NSSelector callbacks either on a new background thread or on the UI thread of the Activity
 * given at construction. A UI-thread call can wait a delay first and can block until the callback
 * is done. The delayed form sleeps on its own thread and then hands off to the two-argument form,
 * which posts through runOnUiThread. With a null Activity, nothing reaches the UI thread.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import android.app.Activity;

public class NSObject {
    protected Activity activity_;
    public NSObject(Activity activity){
        activity_ = activity;
    }
    
    /**
     * Each call starts a new, unpooled thread and returns at once.
     */
    public void performSelectorInBackground(final NSSelector selector){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                selector.invoke();
            }
        });
        thread.start();
    };
    
    /**
     * The delay is in seconds, truncated to whole milliseconds, so 0.25 becomes 250 and 0.0005
     * becomes 0. The sleep and any waitUntilDone blocking happen on the helper thread, never on
     * the caller. An interrupt cuts the sleep short, and the selector still runs.
     */
    public void performSelectorOnMainThread(final NSSelector selector, final boolean waitUntilDone, final float afterDelay){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep((int)(afterDelay * 1000.0f));
                } catch (InterruptedException e) {
                }
                performSelectorOnMainThread(new NSSelector() {
                    @Override
                    public void invoke() {
                        selector.invoke();
                    }
                }, waitUntilDone);
            }
        });
        thread.start();
    }
    
    public void performSelectorOnMainThread(final NSSelector selector, final boolean waitUntilDone){
        UIRunnable runnable = new UIRunnable() {
            @Override
            public void main() {
                selector.invoke();
            }
        };
        if(waitUntilDone){
            runSync(runnable);
        }else{
            runAsync(runnable);
        }
        
    }
    
    /**
     * Holds the runnable's monitor while posting and checking isExtcuting(), then waits on that
     * monitor only if the check is false. An interrupt ends the wait without error.
     */
    private void runSync(UIRunnable runnable){
        synchronized(runnable){
            try {
                if(activity_ != null){
                    activity_.runOnUiThread(runnable);
                    if (!runnable.isExtcuting()) { 
                        runnable.wait();
                    }
                }
            } catch (InterruptedException e) {
                
            }
        }
    }
    
    private void runAsync(UIRunnable runnable){
        if(activity_ != null){
            activity_.runOnUiThread(runnable);
        }
    }
    
    
}
