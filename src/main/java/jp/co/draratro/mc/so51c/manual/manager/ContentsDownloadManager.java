/*
 * Replaces the installed manual contents with a downloaded zip in three steps: download into the
 * temp directory, decompress into the temp unzip directory, then copy the result into the contents
 * directory. Each step is queued from the previous step's finish callback, and the state field
 * records the running step so cancel and late callbacks know what to do. Progress, completion and
 * failures go to an optional Delegate, with download and decompression each filling half of the
 * progress range.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOpeartion;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOperationQueue;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;
import jp.co.draratro.mc.so51c.manual.operation.NSDownloadOperation;
import jp.co.draratro.mc.so51c.manual.operation.NSZipDecompressOperation;

public class ContentsDownloadManager implements NSDownloadOperation.Delegate, NSZipDecompressOperation.Delegate, NSOperationQueue.Delegate {

    public static final String kErrorDomain = "jp.co.draratro.mc.so51c.manual.manager.ContentsUpdateManager";
    /**
     * Codes for the NSError sent to the delegate; download and unzip failures carry the
     * operation's description and userInfo, copy failures carry the caught exception.
     */
    public static final int kErrorCodeFailedDownload = 101;
    public static final int kErrorCodeFailedUnZip = 102;
    public static final int kErrorCodeCopyToContents = 103;

    private final String TAG = "ContentsUpdateManager";
    private AppDelegate appDelegate_;
    private Delegate delegate_;
    /**
     * Guarded by this object's monitor through setState and state; cancel and both finish
     * callbacks hold the same monitor.
     */
    private State state_;
    private String url_;
    private NSOperationQueue queue_;

    public ContentsDownloadManager(AppDelegate appDelegate, String url) {
        super();
        appDelegate_ = appDelegate;
        url_ = url;
        queue_ = new NSOperationQueue(1);
        queue_.setDelegate(this);
        setState(State.StateInit);
    }

    private synchronized void setState(State state) {
        state_ = state;
    }

    public synchronized State state() {
        return state_;
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    public void startUpdate() {
        // Without a URL the state becomes StateError and no delegate callback is made.
        if (url_ == null) {
            setState(State.StateError);
            return;
        }

        setState(State.StateDownload);

        // The save path is joined by plain concatenation, so tempDirectoryUrl must end with a
        // separator for the file to land inside it.
        NSDownloadOperation operation = new NSDownloadOperation(this, url_, appDelegate_.tempDirectoryUrl() + NSStringUtility.lastPathComponent(url_));
        queue_.addOperation(operation);
    }

    /**
     * Once the file swap has begun, cancel returns at once; since it shares the monitor with the
     * finish callbacks, it cannot run in the middle of either.
     */
    public synchronized void cancel() {
        if (state() == State.StatePostOperation) {
            return;
        }
        setState(State.StateCancel);
        queue_.cancelAllOperations();
        deleteTempFiles();
    }

    @Override
    public void operationQueueDidExecuteOperation(
            NSOperationQueue operationQueue, NSOpeartion operation) {

    }

    @Override
    public void operationQueueDidFinishOperation(
            NSOperationQueue operationQueue, NSOpeartion operation) {
        // Temp folders are cleared again for each cancelled operation the queue reports finished,
        // not only when cancel runs.
        if (operation.isCancelled()) {
            deleteTempFiles();
        }
    }

    @Override
    public void downloadOperationWillStart(NSDownloadOperation operation) {
    }

    @Override
    public void downloadOperationChangeProgress(
            NSDownloadOperation downloadOperation, int percent) {
        if (delegate_ != null) {
            // Download fills the lower half: 100 percent downloaded reports 50.
            delegate_.contentsDownloadManagerChangeDownloadProgress(this, percent / 2);
        }
    }

    @Override
    public synchronized void downloadOperationDidFinish(
            NSDownloadOperation downloadOperation) {
        if (downloadOperation.isCancelled()) {
            return;
        }

        // The delegate hears the download finished even when cancel already set StateCancel; the
        // state check below only keeps the unzip from being queued.
        if (delegate_ != null) {
            delegate_.contentsDownloadManagerDidFinishDownloadContents(this);
        }

        String path = downloadOperation.savePath();

        if (state() == State.StateCancel) {
            return;
        }

        setState(State.StateUnZip);

        NSZipDecompressOperation operation = new NSZipDecompressOperation(this, path, appDelegate_.tempUnzipDirectoryUrl());
        queue_.addOperation(operation);
    }

    @Override
    public void downloadOperationDidFailedWithError(
            NSDownloadOperation downloadOperation, NSError error) {
        setState(State.StateError);
        if (delegate_ != null) {
            NSError e = new NSError(kErrorDomain, kErrorCodeFailedDownload, error.description(), error.userInfo());
            delegate_.contentsDownloadManagerDidFailedWithError(this, e);
        }
    }

    @Override
    public void zipDecompressOperationWillStart(NSZipDecompressOperation operation) {

    }

    @Override
    public void zipDecompressOperationProgressChange(NSZipDecompressOperation operation, int percent) {
        if (delegate_ != null) {
            // Decompression fills the upper half, offset by one: 0 percent reports 49 and 100
            // percent reports 99.
            delegate_.contentsDownloadManagerChangeDecompressProgress(this, (percent / 2) + 50 - 1);
        }
    }

    @Override
    public synchronized void zipDecompressOperationDidFinish(NSZipDecompressOperation operation) {
        if (operation.isCancelled()) {
            return;
        }
        // Set before any file is moved, so a later cancel returns without touching files.
        setState(State.StatePostOperation);

        // the old contents wait in the temp folder until the new ones are in place
        File oldContentsDir = new File(appDelegate_.tempDirectoryUrl(), "old_contents");
        new File(appDelegate_.contentsDirectoryUrl()).renameTo(oldContentsDir);
        deleteContentsFiles();

        // On a failed copy, copyTempToContentsDir has already set StateError and told the
        // delegate; partial contents go, and the old directory is renamed back before the temp
        // folders are deleted, because the old copy lives inside the temp directory.
        if (! copyTempToContentsDir()) {
            deleteContentsFiles();
            oldContentsDir.renameTo(new File(appDelegate_.contentsDirectoryUrl()));
            deleteTempFiles();
            return;
        }
        // On success this also removes old_contents, which sits inside the temp directory.
        deleteTempFiles();
        setState(State.StateFinish);
        if (delegate_ != null) {
            delegate_.contentsDownloadManagerDidFinishDecompressContents(this);
        }
    }

    @Override
    public void zipDecompressOperationDidFailedWithError(
            NSZipDecompressOperation operation, NSError error) {
        setState(State.StateError);
        if (delegate_ != null) {
            NSError e = new NSError(kErrorDomain, kErrorCodeFailedUnZip, error.description(), error.userInfo());
            delegate_.contentsDownloadManagerDidFailedWithError(this, e);
        }
    }

    /**
     * Both catch branches set StateError and report kErrorCodeCopyToContents with the exception in
     * userInfo; the method then returns false.
     */
    private boolean copyTempToContentsDir() {
        File tempDir = new File(appDelegate_.tempUnzipDirectoryUrl());
        File contentsDir = new File(appDelegate_.contentsDirectoryUrl());
        try {
            copyDirectory(tempDir, contentsDir);
            return true;
        } catch (FileNotFoundException e) {
            setState(State.StateError);
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put(NSError.kUserInfoKeyExeption, e);
            if (delegate_ != null) {
                NSError err = new NSError(kErrorDomain, kErrorCodeCopyToContents, e.getMessage(), info);
                delegate_.contentsDownloadManagerDidFailedWithError(this, err);
            }
        } catch (IOException e) {
            setState(State.StateError);
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put(NSError.kUserInfoKeyExeption, e);
            if (delegate_ != null) {
                NSError err = new NSError(kErrorDomain, kErrorCodeCopyToContents, e.getMessage(), info);
                delegate_.contentsDownloadManagerDidFailedWithError(this, err);
            }
        }
        return false;
    }

    /**
     * Children go first because File.delete removes only empty directories; a path that does not
     * exist is neither a directory nor deleted.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private void deleteContentsFiles() {
        File contentsDir = new File(appDelegate_.contentsDirectoryUrl());
        deleteRecursive(contentsDir);
    }

    private void deleteTempFiles() {
        File tempDir = new File(appDelegate_.tempDirectoryUrl());
        deleteRecursive(tempDir);
        File tempUnzipDir = new File(appDelegate_.tempUnzipDirectoryUrl());
        deleteRecursive(tempUnzipDir);
    }

    /**
     * Recurses depth first, creating each target directory with mkdirs before copying its
     * children; files already at the target are overwritten.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) throws FileNotFoundException, IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists())
                targetLocation.mkdirs();

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++)
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
        } else
            copyFile(sourceLocation, targetLocation);
    }

    /**
     * The input opens before the try, so a missing source throws with nothing to close; the output
     * is closed only if it opened. The whole file goes to one transferTo call from offset 0.
     */
    public static void copyFile(File source, File destination) throws FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destination);

            FileChannel fisCh = fis.getChannel();
            FileChannel fosCh = fos.getChannel();

            fisCh.transferTo(0, fisCh.size(), fosCh);
        } finally {
            fis.close();
            if (fos != null) fos.close();
        }
    }

    public interface Delegate {
        public void contentsDownloadManagerChangeDownloadProgress(ContentsDownloadManager contentsDownloadManager, int percent);
        public void contentsDownloadManagerChangeDecompressProgress(ContentsDownloadManager contentsDownloadManager, int percent);
        public void contentsDownloadManagerDidFailedWithError(ContentsDownloadManager contentsDownloadManager, NSError error);
        public void contentsDownloadManagerDidFinishDownloadContents(ContentsDownloadManager contentsDownloadManager);
        public void contentsDownloadManagerDidFinishDecompressContents(ContentsDownloadManager contentsDownloadManager);
    }

    /**
     * Normal order is Init, Download, UnZip, PostOperation, Finish. Error follows a missing URL, a
     * failed operation or a failed copy; Cancel can be set from any state except PostOperation.
     */
    public enum State {
        StateInit,
        StateDownload,
        StateUnZip,
        StatePostOperation,
        StateError,
        StateCancel,
        StateFinish,
    }

}
