/*
 * Runs NSOpeartion objects on a fixed pool of worker threads started in the constructor.
 * addOperation registers the queue as the operation's observer and appends the operation to
 * operations_ and waitingQueue_. Workers then take operations in FIFO order, and the observer
 * callbacks move each one into executingQueue_ and then out of both lists, telling the delegate
 * each time. waitingQueue_ serves as the lock and wait/notify monitor for all three lists and the
 * suspended flag.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import java.util.LinkedList;

public class NSOperationQueue implements NSOpeartion.Observer{
    public interface Delegate{
        void operationQueueDidExecuteOperation(NSOperationQueue operationQueue, NSOpeartion operation);
        void operationQueueDidFinishOperation(NSOperationQueue operationQueue, NSOpeartion operation);
    }
    private int maxConcurrentOperationCount_;
    private WorkerThread[] threads_;
    private Delegate delegate_;
    private boolean isSuspended_ = false;
    private LinkedList<NSOpeartion> operations_ = new LinkedList<NSOpeartion>();
    private LinkedList<NSOpeartion> waitingQueue_ = new LinkedList<NSOpeartion>();
    private LinkedList<NSOpeartion> executingQueue_ = new LinkedList<NSOpeartion>();


    /**
     * This only flags operations; nothing leaves waitingQueue_, so waiting operations are still
     * dequeued and run.
     */
    public void cancelAllOperations(){
        synchronized (waitingQueue_) {
            for(NSOpeartion op : operations_){
                op.cancel();
            }
        }
    }

    public void setDelegate(Delegate delegate){
        delegate_ = delegate;
    }

    /**
     * Each worker rechecks the empty-or-suspended condition after every wakeup, so an early wakeup
     * just waits again.
     */
    private class WorkerThread extends Thread{
        @Override
        public void run() {
            while(true){
                NSOpeartion operation;
                synchronized (waitingQueue_){
                    while( waitingQueue_.isEmpty() || isSuspended_ ) {
                        try {
                            waitingQueue_.wait();
                        }
                        catch (InterruptedException ignore) {
                        }

                    }
                    operation = waitingQueue_.removeFirst();
                }
                // A RuntimeException from an operation is swallowed, so the worker goes on to the
                // next operation.
                try{
                    operation.run();
                }catch(RuntimeException ignore){}

            }
        }
    }

    /**
     * One worker per allowed concurrent operation: with 0 none start and added operations wait
     * forever, and a negative count throws NegativeArraySizeException.
     */
    public NSOperationQueue(int maxConcurrentOperationCount){
        maxConcurrentOperationCount_ = maxConcurrentOperationCount;
        threads_ = new WorkerThread[maxConcurrentOperationCount];
        for(int i = 0; i < maxConcurrentOperationCount; i++){
            threads_[i] = new WorkerThread();
            threads_[i].start();
        }
    }

    public int numberOfThreads(){
        return maxConcurrentOperationCount_;
    }

    /**
     * These getters return the live lists, which this class touches only while holding the
     * waitingQueue_ monitor.
     */
    public LinkedList<NSOpeartion> operations(){
        return operations_;
    }

    public LinkedList<NSOpeartion> waitingQueue(){
        return waitingQueue_;
    }

    public LinkedList<NSOpeartion> executingQueue(){
        return executingQueue_;
    }

    /**
     * notifyAll wakes every idle worker, so after a resume all of them recheck and can take
     * waiting work.
     */
    public void setSuspended(boolean isSuspended) {
        synchronized (waitingQueue_) {
            isSuspended_ = isSuspended;
            waitingQueue_.notifyAll();
        }
    }

    public void addOperation(NSOpeartion operation) {
        synchronized (waitingQueue_) {
            operation._addObservers(this);
            operations_.addLast(operation);
            waitingQueue_.addLast(operation);
            // notify wakes one idle worker, which is enough for the single operation just added.
            waitingQueue_.notify();
        }
    }

    /**
     * This runs on the worker thread, and the delegate is called after the lock is released.
     */
    @Override
    public void operationDidExecuting(NSOpeartion operation) {
        synchronized (waitingQueue_) {
            executingQueue_.add(operation);
        }
        if (delegate_ != null) {
            delegate_.operationQueueDidExecuteOperation(this, operation);
        }
    }

    @Override
    public void operationDidFinished(NSOpeartion operation) {
        synchronized (waitingQueue_) {
            operations_.remove(operation);
            executingQueue_.remove(operation);
        }
        if (delegate_ != null) {
            delegate_.operationQueueDidFinishOperation(this, operation);
        }
    }
}
