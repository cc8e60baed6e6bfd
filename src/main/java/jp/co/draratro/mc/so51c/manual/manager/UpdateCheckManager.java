/*
 * Starts an update check by queuing an UpdateCheckOperation built from kJsonUrl and the app
 * delegate's current contents version. Each of the operation's three outcome callbacks is passed
 * on unchanged to the registered Delegate. Outcomes that arrive while no delegate is set are
 * dropped, so setDelegate should be called before startCheck.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOperationQueue;
import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;
import jp.co.draratro.mc.so51c.manual.operation.UpdateCheckOperation;

public class UpdateCheckManager implements UpdateCheckOperation.Delegate {
    /**
     * Receives one outcome per check: an update was found with its version, no update was found,
     * or the check failed with an error.
     */
    public interface Delegate {
        void updateCheckManagerFoundUpdate(ContentsVersion contentsVersion);
        void updateCheckManagerNotFoundUpdate();
        void updateCheckManagerDidFailedWithError(NSError error);
    }
    private AppDelegate appDelegate_;
    private NSOperationQueue queue_;
    private Delegate delegate_;

    private String kJsonUrl = "";

    public UpdateCheckManager(AppDelegate appDelegate) {
        appDelegate_ = appDelegate;
        queue_ = new NSOperationQueue(1);
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    public void startCheck() {
        // Each call builds a new operation and reads the contents version at the moment of the
        // call.
        UpdateCheckOperation operation = new UpdateCheckOperation(kJsonUrl, appDelegate_.contentsVersion());
        operation.setDelegate(this);
        queue_.addOperation(operation);
    }

    @Override
    public void updateCheckOperationFoundUpdate(ContentsVersion contentsVersion) {
        // Dropped when no delegate is registered. The same check guards the other two callbacks.
        if (delegate_ != null) {
            delegate_.updateCheckManagerFoundUpdate(contentsVersion);
        }
    }

    @Override
    public void updateCheckOperationNotFoundUpdate() {
        if (delegate_ != null) {
            delegate_.updateCheckManagerNotFoundUpdate();
        }
    }

    @Override
    public void updateCheckOperationDidFailedWithError(NSError error) {
        if (delegate_ != null) {
            delegate_.updateCheckManagerDidFailedWithError(error);
        }
    }
}
