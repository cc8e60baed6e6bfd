/*
 * Wraps an ArrayList with Cocoa-style accessors, where an out-of-range read yields null rather
 * than an exception.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import java.util.ArrayList;
import java.util.Iterator;

public class NSArray {
    /**
     * This is protected so NSMutableArray can change it, and objects() hands out this same live
     * list.
     */
    protected ArrayList<Object> objects_;
    public NSArray(){
        objects_ = new ArrayList<Object>();
    }
    
    public NSArray(Object... objects){
        this();
        for(Object object : objects){
            objects_.add(object);
        }
    }
    
    public ArrayList<Object> objects(){
        return objects_;
    }
    
    public Iterator<Object> iterator(){
        return objects_.iterator();
    }
    
    public boolean contaiObject(Object object){
        return objects_.contains(object);
    }
    
    public int count(){
        return objects_.size();
    }
    
    /**
     * The bounds check turns a bad index into null. On an empty array, firstObject() asks for 0
     * and lastObject() asks for -1, so both get null.
     */
    public Object objectAtIndex(int index){
        if(index < 0 || index >= count()){
            return null;
        }
        return objects_.get(index);
    }
    
    public int indexOfObject(Object object){
        return objects_.indexOf(object);
    }
    
    public Object firstObject(){
        return objectAtIndex(0);
    }
    
    public Object lastObject(){
        return objectAtIndex(count() - 1);
    }
}
