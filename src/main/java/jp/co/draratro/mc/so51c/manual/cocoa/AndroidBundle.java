/*
 * Opens an InputStream from the app's assets or from a filesystem path. When the path is null or
 * the open fails, it returns null instead of throwing. The caller owns any stream returned and
 * must close it.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AndroidBundle {
    public static InputStream inputStreamForAssets(String path, Context ctx){
        if(path == null){
            return null;
        }
        
        AssetManager am = ctx.getResources().getAssets();
        InputStream is = null;
        try{
            is = am.open(path);
        }catch(IOException e){
            //no -op
        }
        return is;
    }
    
    public static InputStream inputStreamForPath(String path, Context ctx){
        if(path == null){
            return null;
        }
        
        File f =  new File(path);
        InputStream is = null;
        try{
            is = new FileInputStream(f);
        }catch(FileNotFoundException e){
            //no -op
        }
        return is;
    }
}
