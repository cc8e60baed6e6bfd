/*
 * A runnable unit of work with Cocoa-like state flags. run() moves it from ready to executing to
 * finished, tells each observer at both steps, and calls main(), which subclasses override to do
 * the work.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import java.util.ArrayList;

public class NSOpeartion implements Runnable {
    public interface Observer {
        void operationDidExecuting(NSOpeartion operation);
        void operationDidFinished(NSOpeartion operation);
    }

    private ArrayList<Observer> _observers = new ArrayList<Observer>();
    public void _addObservers(Observer observer){
        _observers.add(observer);
    }

    private boolean isCancelled_ = false;
    private boolean isExecuting_ = false;
    private boolean isFinished_ = false;
    private boolean isReady_ = true;

    public boolean isCancelled() {
        return isCancelled_;
    }

    public boolean isExecuting() {
        return isExecuting_;
    }

    public boolean isFinished() {
        return isFinished_;
    }

    public boolean isReady() {
        return isReady_;
    }

    /**
     * This only sets the flag; run() never reads it, so main() has to poll isCancelled() for
     * cancelling to stop work.
     */
    public void cancel() {
        isCancelled_ = true;
    }

    //----------------------------
    // Runnable
    @Override
    public void run() {
        isReady_ = false;
        isExecuting_ = true;

        for (Observer observer : _observers) {
            observer.operationDidExecuting(this);
        }

        // The finally block marks the operation finished and notifies observers even if main()
        // throws, and the exception still propagates afterwards.
        try {
            main();
        } finally {
            isExecuting_ = false;
            isFinished_ = true;

            for (Observer observer : _observers) {
                observer.operationDidFinished(this);
            }
        }
    }
    //----------------------------
    // Internal
    protected void main() {
    };
}
