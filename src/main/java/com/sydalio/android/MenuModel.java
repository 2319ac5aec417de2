/*
 * Builds a menu item model from a DOM element's attributes. id, title, titleCondensed and
 * layoutName are copied as text, then placeholder values in the two title fields are resolved
 * against the other fields. A field stays null when its attribute is absent.
 */
package com.sydalio.android;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class MenuModel
{
    String id;
    String title;
    String titleCondensed;
    String layoutName;

    MenuModel(Element item) {
        NamedNodeMap attributes = item.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);

            String attrValue = attribute.getTextContent();
            String attrName = attribute.getNodeName();

            // Names are compared exactly, so a namespaced name such as android:id matches no case
            // and is ignored, as is any other name.
            switch (attrName) {
                case "id":
                    id = attrValue;
                    break;
                case "title":
                    title = attrValue;
                    break;
                case "titleCondensed":
                    titleCondensed = attrValue;
                    break;
                case "layoutName":
                    layoutName = attrValue;
                    break;
            }
        }
        if (title != null) {
            switch(title) {
                case "$id":
                    title = id;
                    break;
            }
        }
        // This step runs after title is resolved, so id="home", title="$id" and
        // titleCondensed="$title" make both titles "home"; a placeholder naming an absent field
        // becomes null.
        if (titleCondensed != null) {
            switch (titleCondensed) {
                case "$title":
                    titleCondensed = title;
                    break;
                case "$id":
                    titleCondensed = id;
                    break;
            }
        }
    }

    @Override
    public final String toString() {
        return "MenuModel: id = "+this.id+"; title = "+this.title+"; titleCondensed = "+this.titleCondensed+"; layoutName = "+this.layoutName+";";
    }
}
