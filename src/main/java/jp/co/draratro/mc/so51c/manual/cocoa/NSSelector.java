/*
 * A callback with no arguments, run by NSObject on a background or UI thread.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

public interface NSSelector {
    void invoke();
}
