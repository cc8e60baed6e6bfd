package jp.co.draratro.mc.so51c.manual.cocoa;

import java.lang.reflect.Method;

/**
 * Sends a message (a public method of the target, found by its name and parameter types) like Objective-C's objc_msgSend.
 */
public class ObjcMsg {
    private Object target_;
    private Method method_;

    public ObjcMsg(Object target, String selectorName, Class<?>... types) {
        target_ = target;
        try {
            method_ = target.getClass().getMethod(selectorName, types);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public Object invoke(Object... args) {
        if (method_ == null) {
            return null;
        }

        try {
            return method_.invoke(target_, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
