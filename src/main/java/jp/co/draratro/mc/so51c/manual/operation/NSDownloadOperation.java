/*
 * Downloads a URL with an HTTP GET into a file at a given path, reporting start, progress, failure
 * or finish to an optional delegate. main runs the whole transfer on one call. It reports the
 * start, sends the request, and treats any status other than 200 as a failure carrying the status
 * code and reason phrase. Otherwise it creates the parent directory and streams the body into the
 * file in 10 KB chunks until end of stream or cancellation. Any exception becomes a failure
 * wrapping that exception, and the finally block closes both streams and shuts down the client's
 * connection manager on every exit path.
 */
package jp.co.draratro.mc.so51c.manual.operation;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOpeartion;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class NSDownloadOperation extends NSOpeartion {

    private static final String TAG = "NSDownloadOperation";
    private final Delegate delegate_;
    private String url_;
    private String savePath_;
    /**
     * Last failure, set on the non-200 path or in the catch; it stays null after a successful run.
     */
    private NSError error_;

    public interface Delegate {
        void downloadOperationWillStart(NSDownloadOperation httpDownloadOperation);

        void downloadOperationDidFinish(NSDownloadOperation httpDownloadOperation);

        void downloadOperationChangeProgress(NSDownloadOperation httpDownloadOperation, int progress);

        void downloadOperationDidFailedWithError(NSDownloadOperation httpDownloadOperation, NSError error);
    }

    public NSDownloadOperation(Delegate delegate, String url, String savePath) {
        delegate_ = delegate;
        url_ = url;
        savePath_ = savePath;
    }

    public String url() {
        return url_;
    }

    public String savePath() {
        return savePath_;
    }

    public void main() {

        if (delegate_ != null)
            delegate_.downloadOperationWillStart(this);

        DefaultHttpClient client = new DefaultHttpClient();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            HttpUriRequest request = new HttpGet(url_);
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                String reason = response.getStatusLine().getReasonPhrase();
                // The domain is null here, so callers tell HTTP failures apart only by the status
                // code and reason phrase.
                error_ = new NSError(null, statusCode, reason, null);
                if (delegate_ != null)
                    delegate_.downloadOperationDidFailedWithError(this, error_);
                // Returning inside the try still runs the finally block, so the client is shut
                // down and the finish callback is skipped.
                return;
            }


            File file = new File(savePath_);
            // An existing file is only logged; the stream opened below with append false truncates
            // and overwrites it.
            if (file.exists()) {
                //警告1 すでに存在します
                Log.i(TAG, "WARNING:ALLREADY EXIST");
            }

            File saveDir = new File(NSStringUtility.stringByDeletingLastPathComponent(savePath_));
            // The mkdirs result is not checked; if the directory cannot be made, opening the
            // output stream throws and the catch reports the failure.
            saveDir.mkdirs();
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            bis = new BufferedInputStream(is, 10 * 1024);

            bos = new BufferedOutputStream(new FileOutputStream(file, false), 10 * 1024);


            byte[] buffer = new byte[10 * 1024];

            long length = entity.getContentLength();
            long write = 0;
            int len;

            // Cancellation is checked after each read, so a chunk read just as the operation is
            // cancelled is dropped, and the loop then falls through to flush and the finish
            // callback.
            while ((len = is.read(buffer)) != -1 && !isCancelled()) {
                write += len;
                bos.write(buffer, 0, len);
                // Progress is the percentage written so far, for example 5120 of 20480 bytes gives
                // 0.25 * 100 = 25.
                int progress = (int) ((((float) write / (float) length) * 100.0F));
                // When the server sends no length, getContentLength returns a negative value, so
                // the progress callback is suppressed and the transfer still runs.
                if (delegate_ != null && length > 0) delegate_.downloadOperationChangeProgress(this, progress);
            }
            bos.flush();

        } catch (Exception e) {
            e.printStackTrace();
            error_ = new NSError();
            HashMap<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put(NSError.kUserInfoKeyExeption, e);
            error_.setUserInfo(userInfo);
            error_.setDescription(e.getMessage());

            if (delegate_ != null)
                delegate_.downloadOperationDidFailedWithError(this, error_);
            return;
        } finally {
            try {
                if (bos != null) bos.close();
                if (bis != null) bis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
        }
        if (delegate_ != null)
            delegate_.downloadOperationDidFinish(this);

    }

    public void cancel() {
        super.cancel();
    }

}
