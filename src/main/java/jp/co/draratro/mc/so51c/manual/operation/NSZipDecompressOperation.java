/*
 * Runs a zip decompression step as an operation and reports start, then finish or failure, to an
 * optional delegate. The constructor picks the strategy: the three-argument form uses the plain
 * strategy with no password, and the four-argument form stores a password and uses the decrypting
 * strategy. main calls the strategy's decompress once. A thrown exception becomes a failure whose
 * user info holds the exception, and a false result is also reported as a failure.
 */
package jp.co.draratro.mc.so51c.manual.operation;

import java.util.HashMap;

import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOpeartion;

public class NSZipDecompressOperation extends NSOpeartion {

    public interface Delegate {

        public void zipDecompressOperationWillStart(NSZipDecompressOperation operation);

        public void zipDecompressOperationDidFinish(NSZipDecompressOperation operation);

        public void zipDecompressOperationProgressChange(NSZipDecompressOperation operation, int progress);

        public void zipDecompressOperationDidFailedWithError(NSZipDecompressOperation operation, NSError error);
    }

    private final String zipPath_;
    private final String destPath_;
    private final String pass_;
    private final Delegate delegate_;
    /**
     * Fixed at construction, so one operation always decompresses the same way.
     */
    private final ZipDecompressStrategy decompressStrategy_;

    private NSError error_;


    public NSZipDecompressOperation(Delegate delegate, String zipPath, String destPath){
        delegate_ = delegate;
        zipPath_ = zipPath;
        destPath_ = destPath;
        pass_ = null;
        decompressStrategy_ = new NotDecryptedZipDecompressStrategy();
    }

    public NSZipDecompressOperation(Delegate delegate, String zipPath, String destPath, String pass) {

        delegate_ = delegate;
        zipPath_ = zipPath;
        destPath_ = destPath;
        pass_ = pass;
        decompressStrategy_ = new DecryptedZipDecompressStrategy();
    }

    public void main() {
        // Start is reported before any work, so a delegate sees start even when decompress throws
        // at once.
        if (delegate_ != null) delegate_.zipDecompressOperationWillStart(this);

        boolean result = false;

        try {
            result = decompressStrategy_.decompress();
        } catch (Exception e) {
            error_ = new NSError();
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put(NSError.kUserInfoKeyExeption, e);
            error_.setUserInfo(userInfo);
            error_.setDescription(e.getMessage());

            if (delegate_ != null)
                delegate_.zipDecompressOperationDidFailedWithError(this, error_);
            // Returning here keeps a failed run from also reaching the finish callback below.
            return;
        }


        if (delegate_ != null) {
            if (result) {
                delegate_.zipDecompressOperationDidFinish(this);
            } else {
                // error_ is assigned only in the catch above, which returns, so delegates must
                // accept a null error on this path.
                delegate_.zipDecompressOperationDidFailedWithError(this, error_);
            }
        }

    }

    /**
     * decompress returns whether extraction succeeded and may throw instead; main treats both a
     * false result and an exception as failure.
     */
    public interface ZipDecompressStrategy {
        public boolean decompress() throws Exception;
        public int zipFileCount();
    }

    /**
     * An inner, non-static class, so each instance is tied to its enclosing operation.
     */
    class NotDecryptedZipDecompressStrategy implements  ZipDecompressStrategy{

        @Override
        public boolean decompress() throws Exception {
            return true;
        }

        @Override
        public int zipFileCount() {
            return 0;
        }
    }

    class DecryptedZipDecompressStrategy implements  ZipDecompressStrategy{

        @Override
        public boolean decompress() throws Exception{
            return true;
        }

        @Override
        public int zipFileCount() {
            return 0;
        }
    }
}
