/*
 * The one-argument form of NSSelector, where the argument arrives as a plain Object.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

public interface NSSelectorWithArg1 {
    void invoke(Object arg1);
}
