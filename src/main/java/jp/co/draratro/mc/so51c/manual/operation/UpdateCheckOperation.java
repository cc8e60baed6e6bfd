/*
 * Checks a server for newer contents by fetching a JSON document and comparing it with a locally
 * saved version. main fetches the URL text and reads the "contents" object into a ContentsVersion.
 * When the saved version is initialized, a device mismatch fails with code 102, and a saved
 * version code at or above the fetched one reports no update. Every other case, including an
 * uninitialized saved version, reports the fetched version as an update. A failed fetch reports
 * code 100 and malformed JSON reports code 101; after these two failures the operation also
 * cancels itself.
 */
package jp.co.draratro.mc.so51c.manual.operation;

import java.util.HashMap;

import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOpeartion;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;
import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckOperation extends NSOpeartion {

    public static final String kErrorDomain = "UpdateCheckOperation";
    public static final int kErrorCodeContentsGetError = 100;
    public static final int kErrorCodeJsonBuildError = 101;
    public static final int kErrorCodeDeviceNotMatch = 102;
    private static final String TAG = UpdateCheckOperation.class.toString();
    /**
     * Set through setDelegate rather than the constructor; it must be set before main runs, or
     * every result is silently dropped.
     */
    private Delegate delegate_;

    private String url_;
    private ContentsVersion savedContentsVersion_;
    private ContentsVersion downloadedContentsVersion_;

    public interface Delegate {
        public void updateCheckOperationFoundUpdate(ContentsVersion downloadVersion);

        public void updateCheckOperationNotFoundUpdate();

        public void updateCheckOperationDidFailedWithError(NSError error);
    }

    public UpdateCheckOperation(String url, ContentsVersion version) {
        url_ = url;
        savedContentsVersion_ = version;
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    @Override
    public void main() {
        // Passed into the fetch so that a failure fills in its user info and description, which
        // are copied into the reported error.
        NSError error = new NSError();

        String response = NSStringUtility.stringWithContentsOfUrl(url_, 10000, error);

        if (response == null) {
            if (delegate_ != null) {
                // The error is built only when there is a delegate, but the cancel below runs
                // either way.
                NSError e = new NSError(kErrorDomain, kErrorCodeContentsGetError, null, error.userInfo());
                e.setDescription(error.description());
                delegate_.updateCheckOperationDidFailedWithError(e);
            }
            this.cancel();
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            // A missing "contents" key or a non-object value throws JSONException, which the catch
            // reports as code 101.
            JSONObject contentsJson = json.getJSONObject("contents");

            if (contentsJson == null) {
                if (delegate_ != null) {
                    delegate_.updateCheckOperationDidFailedWithError(new NSError(kErrorDomain, kErrorCodeJsonBuildError, null, null));
                }
                this.cancel();
                return;
            }

            downloadedContentsVersion_ = new ContentsVersion();
            // Each getter throws JSONException when its key is missing or has the wrong type, so
            // all five fields are required.
            downloadedContentsVersion_.setDevice(contentsJson.getString("device"));
            downloadedContentsVersion_.setVersionCode(contentsJson.getInt("version_code"));
            downloadedContentsVersion_.setVerstionName(contentsJson.getString("version_name"));
            downloadedContentsVersion_.setContentsSize(contentsJson.getString("contents_size"));
            downloadedContentsVersion_.setUrl(contentsJson.getString("url"));

            // An uninitialized saved version skips both checks, so the first check always reports
            // an update.
            if (savedContentsVersion_.isInitialized()) {
                // A saved device of null skips the device check; otherwise the names are compared
                // ignoring case.
                if ((savedContentsVersion_.device() != null) && !savedContentsVersion_.device().equalsIgnoreCase(downloadedContentsVersion_.device())) {
                    if (delegate_ != null) {
                        delegate_.updateCheckOperationDidFailedWithError(new NSError(kErrorDomain, kErrorCodeDeviceNotMatch, null, null));
                    }
                    // Unlike the fetch and JSON failures, this path returns without cancelling the
                    // operation.
                    return;
                }
                // For example, saved 3 against fetched 3 reports no update, while fetched 4 falls
                // through and reports an update.
                if (savedContentsVersion_.versionCode() >= downloadedContentsVersion_.versionCode()) {
                    if (delegate_ != null) {
                        delegate_.updateCheckOperationNotFoundUpdate();
                    }
                    return;
                }
            }

            //found update
            if (delegate_ != null) {
                delegate_.updateCheckOperationFoundUpdate(downloadedContentsVersion_);
            }

        } catch (JSONException e) {
            if (delegate_ != null) {
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put(NSError.kUserInfoKeyExeption, e);
                delegate_.updateCheckOperationDidFailedWithError(new NSError(kErrorDomain, kErrorCodeJsonBuildError, e.getMessage(), userInfo));
            }
            this.cancel();
            return;
        }
    }


}
