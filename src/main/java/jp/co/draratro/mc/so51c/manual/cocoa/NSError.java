/*
 * Holds an error's domain, integer code and description, plus a map of extra details keyed by
 * strings such as the constant below.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import java.util.HashMap;

public class NSError {
    public static final String kUserInfoKeyExeption = "kUserInfoKeyExeption";
    private int code_;
    private String domain_;
    private String description_;
    private HashMap<String,Object> userInfo_;
    
    /**
     * The no-argument form starts with an empty userInfo map, so entries can be put in at once,
     * while code stays 0 and both strings stay null.
     */
    public NSError(){
        setUserInfo(new HashMap<String, Object>());
    }
    
    /**
     * This calls this() first, but the argument then replaces the empty map, so passing null
     * leaves userInfo() returning null.
     */
    public NSError(String domain, int code, String description, HashMap<String, Object> userInfo){
        this();
        domain_ = domain;
        code_ = code;
        description_ = description;
        userInfo_ = userInfo;
    }
    
    public void setCode(int code) {code_ = code;}
    public int code() {return code_;}
    
    public void setDomain(String domain) {domain_ = domain;}
    public String domain() {return domain_;}
    
    public void setDescription(String description) {description_ = description;}
    public String description() {return description_;}
    
    public HashMap<String, Object> userInfo() {return userInfo_;}
    public void setUserInfo(HashMap<String, Object> userInfo) {userInfo_ = userInfo;}

}
