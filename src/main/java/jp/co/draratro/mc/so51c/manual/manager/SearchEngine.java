/*
 * Builds a highlighted snippet for a search hit. getSubString cuts the text from the earliest
 * query match to the end of the furthest one, adds 20 characters of context on each side, marks
 * clipped ends with "...", and collapses long gaps between hits. getColorUpString then finds every
 * case-insensitive occurrence of each query inside that snippet and gives each query its own
 * background color through getColorAtIndex.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 検索クエリを受け取って、ページ内テキストコンテントを抜き出すクラス。
 */
public class SearchEngine {

    /**
     * 検索キーワードの前後何文字を切り出して、ヒットテキストを表示するかを保持する定数
     */
    private static final int kNumberOfCharactersBeforeAndAfter = 20;

    /**
     * 検索文字列がヒットする部分と前後数文字を切り出したサブストリングを返す
     *
     * @param text  全テキストコンテント(日本語に対応している)
     * @param queryStrings    検索クエリ
     * @return  ヒットする部分と前後数文字を切り出したサブストリング
     */
    private String getSubString(String text, ArrayList<String> queryStrings) {
        // The lowercased copy is used for matching, while offsets are applied to the original
        // text. This assumes that lowercasing keeps the length.
        String lowerCaseContent = text.toLowerCase();

        // Starts at the text length, so any real match position is lower and replaces it.
        int startPoint = text.length();
        ArrayList<Integer> searchPoint = new ArrayList<>();
        int end = 0;

        for (String item : queryStrings) {
            final String lowerCaseString = item.toLowerCase();
            // Only the first occurrence of each query is used. A missing query gives -1, which is
            // clamped to 0 below.
            int point = lowerCaseContent.indexOf(lowerCaseString);
            searchPoint.add(point);

            if (point < startPoint) {
                startPoint = point;
            }

            if (point + lowerCaseString.length() > end) {
                end = point + lowerCaseString.length();
            }
        }

        boolean frontnIsClipped = false;
        // Worked example: a 100-character text with one 4-character hit at 50 gives start 30 and
        // end 74. Both ends are clipped, so the result is "..." + text[30,74) + "...".
        startPoint = startPoint - SearchEngine.kNumberOfCharactersBeforeAndAfter;
        if (startPoint <= 0) {
            startPoint = 0;
        } else {
            frontnIsClipped = true;
        }

        boolean isBackClipped = false;
        end = end + SearchEngine.kNumberOfCharactersBeforeAndAfter;
        int textLength = text.length();
        if (end >= textLength) {
            end = textLength;
        } else {
            isBackClipped = true;
        }

        StringBuilder result = new StringBuilder((frontnIsClipped ? "..." : "") + text.substring(startPoint, end) + (isBackClipped ? "..." : ""));
        // Shifts the origin back by the length of the "..." prefix, so a text offset p lands at p
        // - startPoint in result. In the example, startPoint becomes 27 and the hit at 50 falls at
        // 23.
        startPoint -= frontnIsClipped ? "...".length() : 0;
        // Sorting in descending order makes the replacements run from the end backwards, so
        // offsets that have not been processed yet are not shifted.
        Collections.sort(searchPoint);
        Collections.reverse(searchPoint);

        // ヒット位置同士が離れている場合は、間を省略する
        int prevPoint = -1;
        for (Integer point: searchPoint) {
            if (prevPoint == -1) {
                prevPoint = point;
                continue;
            }

            // When two hit starts are more than 30 characters apart, the span from 15 characters
            // after the earlier hit to 15 characters before the later one becomes " ... ". For
            // example, hits at 40 and 100 with startPoint 17 replace result[38,68).
            if (prevPoint - point > 30) {
                result.replace(point - startPoint + 15,
                        prevPoint - startPoint - 15,
                        " ... ");
            }
            prevPoint = point;
        }
        return result.toString();
    }

    /**
     * サーチキーワードを色付けしたSpannableStringを返します。
     *
     * @param text 全テキストコンテント(日本語に対応している)
     * @param queryStrings 検索クエリ
     * @return 色付き文字列
     */
    public SpannableString getColorUpString (String text, ArrayList<String> queryStrings) {
        // Matches are searched in the snippet, not in the full text, so offsets refer to the
        // snippet.
        String targetString = getSubString(text, queryStrings);
        SpannableString spannableString = new SpannableString(targetString);

        // The query's position picks its color. Index 0 and any index above 4 share the default
        // color.
        int i = 0;
        for (String searchString :queryStrings) {
            int index = 0;
            do {
                // Both strings are lowercased on each pass, and the span length comes from the
                // original query.
                index = targetString.toLowerCase().indexOf(searchString.toLowerCase(), index);
                if (index == -1) {
                    break;
                }
                setColorSpan(spannableString, index, index + searchString.length(),
                        getColorAtIndex(i));
                // Continuing after the match means overlapping occurrences are not highlighted.
                index += searchString.length();
            } while (index != -1);
            i++;
        }
        return spannableString;
    }

    /**
     * 背景色を変更するSpannを作成する
     * @param spannableString spanをセットする文字列
     * @param start 開始indexを指定する
     * @param end 終了indexを指定する
     * @param color 色を指定する
     */
    private void setColorSpan(SpannableString spannableString, int start, int end,
                              @ColorInt int color) {
        BackgroundColorSpan span = new BackgroundColorSpan(color);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 色コードを返す
     * 本実装は半透明色となっているが色も指定してもよい
     * インデックス1〜4以外はデフォルト色を返す
     *
     * @param index 指定範囲インデックス
     * @return 色コード
     */
    @ColorInt
    private int getColorAtIndex(int index) {
        switch (index) {
            case 1: return 0x99ff00ff;
            case 2: return 0x99ff0000;
            case 3: return 0x9900ff00;
            case 4: return 0x9900ffff;
            default: return 0x99ffff00;
        }
    }
}
