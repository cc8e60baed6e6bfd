/*
 * Keeps a number as its decimal text and parses that text on each read.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

public class NSNumber {
    public String number_;
    public NSNumber(int value){
        number_ = Integer.toString(value);
    }
    
    public NSNumber(float value){
        number_ = Float.toString(value);
    }
    
    /**
     * new NSNumber(1.5f) holds "1.5", so intValue() on it throws NumberFormatException.
     */
    public int intValue(){
        return Integer.valueOf(number_);
    }
    
    public float floatValue(){
        return Float.valueOf(number_);
    }
}
