/*
 * Value parsed from one scheme entry: its name, whether the value is a page number or a file name,
 * and the raw value text. SchemeManager builds these and stores them by name.
 */
package jp.co.draratro.mc.so51c.manual.model;

public class SchemeValue {
    /**
     * SchemeManager picks FileName for type 1 and PageNumber otherwise.
     */
    public enum SchemeValueType {
        PageNumber,
        FileName,
    }
    private String name_;
    private SchemeValueType type_;
    private String value_;

    public SchemeValue(String name, SchemeValueType type, String value) {
        name_ = name;
        type_ = type;
        value_ = value;
    }

    public String name() { return name_; };
    public SchemeValueType type() { return type_; }
    public String value() { return value_; }
}
