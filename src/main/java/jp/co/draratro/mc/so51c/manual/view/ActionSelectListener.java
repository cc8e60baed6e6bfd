/*
 * Callback that receives a menu title together with the text selected for it.
 */
package jp.co.draratro.mc.so51c.manual.view;

public interface ActionSelectListener {
    public void onClick(String menuTitle, String selectedText);
}
