/*
 * Loads a scheme configuration XML from the app assets once, at construction, and builds a map
 * from each scheme element's name attribute to a SchemeValue. Callers then resolve a host name
 * through schemeValueForHostName. Checked parse, I/O and XPath errors are printed and swallowed,
 * so the map may be left empty or partly filled. When the whole file is read, an empty-string key
 * is added that maps to page number "0".
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.cocoa.AndroidBundle;
import jp.co.draratro.mc.so51c.manual.model.SchemeValue;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SchemeManager {
    /** ログ表示用TAG */
    private static final String TAG = "SchemeManager";
    /**
     * Keyed by the name attribute. When two scheme elements share a name, the later one replaces
     * the earlier one.
     */
    private HashMap<String, SchemeValue> schemeValueMap_;
    private AppDelegate appDelegate_;

    public SchemeManager(Context context, AppDelegate appDelegate) {
        try {
            appDelegate_ = appDelegate;
            // init creates the map before anything can fail, so the map is non-null even when one
            // of the exceptions below is caught.
            init(context);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) throws SAXException, IOException, ParserConfigurationException
            , XPathExpressionException {
        schemeValueMap_ = new HashMap<>();

        // assetsフォルダよりScheme設定ファイルを読み込む
        InputStream inputStream = AndroidBundle.inputStreamForAssets("scheme.xml", context);

        // ファイル解析準備
        if (inputStream == null) {
            // Without the asset the map stays empty, and the empty-string entry is not added
            // either.
            return;
        }

        // ファイル解析
        Document document;
        // The stream is closed in finally, so it is released even when parsing throws.
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(inputStream);
        } finally {
            inputStream.close();
        }
        if (document == null) {
            return;
        }

        // XMLの解析
        XPath xPath = XPathFactory.newInstance().newXPath();
        // Matches only scheme elements that are direct children of the root app element.
        NodeList nodeList = (NodeList)xPath.evaluate("/app/scheme", document
                , XPathConstants.NODESET);
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            Node node = nodeList.item(i);
            NamedNodeMap attr = node.getAttributes();
            // getTextContent joins the text of all descendants, not only the element's direct
            // text.
            String value = node.getTextContent();
            Node node_name = attr.getNamedItem("name");
            Node node_type = attr.getNamedItem("type");
            if (node_name != null && value != null) {
                // デフォルトはPageNumberとする
                SchemeValue.SchemeValueType schemeValueType = SchemeValue.SchemeValueType.PageNumber;
                if (node_type != null) {
                    // A type of 1 selects FileName and any other integer keeps PageNumber. A
                    // non-numeric type throws NumberFormatException, which the constructor does
                    // not catch.
                    if (Integer.parseInt(node_type.getNodeValue()) == 1) {
                        // type=1の場合、FileNameとする
                        schemeValueType  = SchemeValue.SchemeValueType.FileName;
                    }
                }
                SchemeValue schemeValue = new SchemeValue(node_name.getNodeValue(), schemeValueType
                        , value);
                schemeValueMap_.put(node_name.getNodeValue() , schemeValue);
            }
        }
        // Added after the loop, so this entry replaces any scheme whose name is empty.
        SchemeValue schemeValue = new SchemeValue("", SchemeValue.SchemeValueType.PageNumber, "0");
        schemeValueMap_.put("" , schemeValue);
    }

    /**
     * Returns null for a host name that has no entry.
     */
    public SchemeValue schemeValueForHostName(String hostname) {
        return schemeValueMap_.get(hostname);
    }
}
