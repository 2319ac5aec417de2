/*
 * Walks every attribute of a preference XML element and matches its node name against a fixed set
 * of preference attribute names. The class declares no fields, so an instance holds no state after
 * construction. Names outside the set fall through the switch with no default branch.
 */
package com.sydalio.android;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class PreferenceAttributeReader
{
    PreferenceAttributeReader(Element preference) {
        NamedNodeMap attributes = preference.getAttributes();

        // Attributes are visited in NamedNodeMap order, which the DOM does not tie to source
        // order; since nothing is stored, the order has no effect.
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);

            String attrValue = attribute.getTextContent();
            String attrName = attribute.getNodeName();

            // Known preference attributes are recognised, but their values are not kept.
            switch (attrName) {
                case "key":
                    break;
                case "summary":
                    break;
                case "title":
                    break;
                case "dialogTitle":
                    break;
                case "dialogMessage":
                    break;
                case "positiveButtonText":
                    break;
                case "negativeButtonText":
                    break;
                case "entries":
                    break;
                case "listPreferenceEntries":
                    break;
                case "entryValues":
                    break;
                case "summaryOn":
                    break;
                case "summaryOff":
                    break;
                case "switchTextOn":
                    break;
                case "switchTextOff":
                    break;
                case "layoutName":
                    break;
            }
        }
    }
}
