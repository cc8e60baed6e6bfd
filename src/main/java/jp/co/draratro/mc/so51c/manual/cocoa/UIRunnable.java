/*
 * Runs main under the object's lock, then marks completion and wakes any thread waiting on the
 * instance.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

public abstract  class UIRunnable implements Runnable {

    private boolean isExecuting_ = false;

    @Override
    final public void run() {

        synchronized (this) {

            main();

            isExecuting_ = true;

            notifyAll();
        }
    }

    /**
     * True only once main has returned.
     */
    public boolean isExtcuting() {

        return this.isExecuting_;
    }

    public abstract void main();
}
