/*
 * Adds mutators to NSArray, each synchronized on the array instance so calls to them run one at a
 * time.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

public class NSMutableArray extends NSArray {
    public NSMutableArray(){
    }
    
    public NSMutableArray(Object... objects){
        super(objects);
    }
    
    synchronized public void addObject(Object object){
        objects_.add(object);
    }
    
    /**
     * Removes only the first element equal to the argument, and an absent object is ignored.
     */
    synchronized public void removeObject(Object object){
        objects_.remove(object);
    }
    
    synchronized public void removeAllObjects(){
        objects_.removeAll(objects_);
    }
}
