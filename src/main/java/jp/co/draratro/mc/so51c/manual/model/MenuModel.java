/*
 * Immutable record of one menu entry. It holds the entry's place in the tree (parent, position,
 * hierarchy), its display strings, flags for contents and children, a contents id, and an int code
 * for the table it came from. databaseTypeForTableName turns a table name into that code.
 */
package jp.co.draratro.mc.so51c.manual.model;

/**
 * メニュー情報を保持する
 */
@SuppressWarnings("WeakerAccess")
public class MenuModel {
    /**
     * テーブル識別
     */
    public static final int kDatabaseTypeUnUse = 0;
    /**
     * Codes returned by databaseTypeForTableName. kDatabaseTypeSearch is not among them; that
     * method falls back to kDatabaseTypeUnUse.
     */
    public static final int kDatabaseTypeMenu = 1;
    public static final int kDatabaseTypeIndex = 2;
    public static final int kDatabaseTypeTask = 3;
    public static final int kDatabaseTypeQa = 4;
    public static final int kDatabaseTypeSearch = 5;

    /**
     * ID
     */
    private final int primaryKey_;
    /**
     * タイトル
     */
    private final String title_;
    /**
     * よみ
     */
    private final String phonetic_;
    /**
     * インデクサ
     */
    private final String indexer_;
    /**
     * 内容があるかどうか
     */
    private final boolean hasContents_;
    /**
     * 子階層があるかどうか
     */
    private final boolean hasChild_;
    /**
     * コンテン番号
     */
    private final String contentsId_;
    /**
     * 選択されたDBの種類を保持している
     */
    private final int databaseType_;
    /**
     * 親のポジション
     */
    private final int parent_;
    /**
     * ポジション
     */
    private final int position_;
    /**
     * 階層
     */
    private final int hierarchy_;

    /**
     * The argument order differs from the field order: parent, position and hierarchy come before
     * title.
     */
    public MenuModel(int primaryKey, int parent, int position, int hierarchy, String title, String phonetic
            , String indexer, boolean hasContents, boolean hasChild, String contentsId, int databaseType) {
        primaryKey_ = primaryKey;
        parent_ = parent;
        position_ = position;
        hierarchy_ = hierarchy;
        title_ = title;
        phonetic_ = phonetic;
        indexer_ = indexer;
        hasContents_ = hasContents;
        hasChild_ = hasChild;
        contentsId_ = contentsId;
        databaseType_ = databaseType;
    }

    public int getPrimaryKey() { return primaryKey_; }

    public String getTitle() {
        return title_;
    }

    public String getPhonetic() {
        return phonetic_;
    }
    public String getIndexer() {
        return indexer_;
    }
    public boolean hasContents() {
        return hasContents_;
    }
    public String getContentsId() { return contentsId_; }
    public boolean hasChild() { return hasChild_; }

    public int getDatabaseType() { return databaseType_; }
    public int getPosition() {return position_;}
    public int getHierarchy() { return hierarchy_; }
    public int getParent() { return parent_; }

    /**
     * Exact, case-sensitive comparison. For example, "index_menu" returns 2 and "Menu" returns 0.
     * A null name throws NullPointerException.
     */
    public static int databaseTypeForTableName(String tableName) {
        if (tableName.equals("menu")) {
            return kDatabaseTypeMenu;
        } else if (tableName.equals("index_menu")) {
            return kDatabaseTypeIndex;
        } else if (tableName.equals("task")) {
            return kDatabaseTypeTask;
        } else if (tableName.equals("qa")) {
            return kDatabaseTypeQa;
        } else {
            return kDatabaseTypeUnUse;
        }
    }
}
