/*
 * Collects build-time metadata from XML assets: load lists the root of the assets, parses each
 * matching file with the platform DOM parser and passes the root's child elements to parseNodes,
 * which adds to the instance fields. findMenuMeta answers lookups from the collected menus
 * afterwards, so it finds nothing before load has run. A missing allow-string set, plugin-version
 * set or package name is reported only as a warning.
 */
package com.sydalio.android;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merges every asset whose name ends in sydalio_meta.xml: sets and lists grow across files. Only
 * the file named exactly sydalio_meta.xml may set packageName.
 */
final class SydalioMeta {

    // read from 'AllowStrings' value
    Set<String> allowStrings = new HashSet<>();
    // read from 'PluginVersion' value
    Set<ProjectModule> pluginVersions = new HashSet<>();
    // Menu Meta Data found in sydalio_meta.xml
    private ArrayList<MenuModel> menus = new ArrayList<>();
    // preference meta data read from sydalio_meta.xml
    private ArrayList<PreferenceAttributeReader> preferences = new ArrayList<>();
    /**
     * Stays null unless the file named exactly sydalio_meta.xml has a PackageName element.
     */
    String packageName;
    // true once an sydalio_meta.xml asset was found
    boolean found = false;

    SydalioMeta() {
    }

    // parses every sydalio_meta.xml found in the assets
    final void load(Context context) {

        String[] files = null;
        try {
            files = context.getAssets().list("");
            // A null listing ends load early, skipping the missing-data warnings at the end; the
            // message is only a warning when a Flutter or React Native SDK is detected.
            if (files == null) {
                if(DeviceInfo.isFlutterSdkInUse() || DeviceInfo.isReactNativeSdkInUse()) {
                    SydalioLog.warn("Error 300 - No sydalio_meta.xml found. If your app is vanilla react native or flutter you can ignore this message else you need to use the Sydalio Plugin.");
                } else {
                    SydalioLog.error("Error 300 - No sydalio_meta.xml found. Are you using the Sydalio Plugin?");
                }
                return;
            }
            for (String f : files) {
                // Suffix match, so a file such as "app_sydalio_meta.xml" is merged too but cannot
                // set the package name.
                if (f.endsWith("sydalio_meta.xml")) {
                    boolean isMasterFile = f.equals("sydalio_meta.xml");
                    found = true;
                    SydalioLog.info("sydalio_meta found : " + f);
                    Document document;
                    // try-with-resources closes the asset stream once parsing ends, even when
                    // parse throws.
                    try (InputStream stream = context.getAssets().open(f)) {
                        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
                    }
                    document.getDocumentElement().normalize();
                    parseNodes(document.getDocumentElement().getChildNodes(), isMasterFile);
                }
            }


        } catch (Exception ignore) {
            // The catch surrounds the whole loop, so one unreadable or malformed file stops the
            // remaining files from being read, while data merged before it is kept.
            SydalioLog.error("Error 301 - Parsing of sydalio_meta.xml failed. Please clean and build your project again.");
        }

        // These checks also run after a parse failure, reporting whatever is still missing.
        if (allowStrings == null || allowStrings.size() <= 0) {
            SydalioLog.warn("%s not found! Is the sydalio plugin running correctly?", "allow strings");
        }

        if (pluginVersions == null || pluginVersions.size() <= 0) {
            SydalioLog.warn("%s not found! Is the sydalio plugin running correctly?", "plugin versions");
        }

        if (packageName == null)
            SydalioLog.warn("%s not found! Is the sydalio plugin running correctly?", "package name");
    }

    @Override
    public final String toString() {
        return "SydalioMeta : allowStrings: " + allowStrings.size() + "; modules : " + pluginVersions.size() + " package name : " + packageName + ";";
    }


    /**
     * Only direct children of the root element are inspected and names must match exactly; other
     * elements and non-element nodes are ignored.
     */
    private void parseNodes(NodeList nList, boolean isMasterFile) {
        for (int i = 0; i < nList.getLength(); i++) {
            Node nNode = nList.item(i);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) nNode;
                switch (nNode.getNodeName()) {
                    case "AllowStrings":
                        // Split on commas without trimming, so "a, b" yields "a" and " b".
                        allowStrings.addAll(Arrays.asList(nNode.getTextContent().split(",")));
                        break;
                    case "PluginVersion":
                        // entries are "name:version" separated by commas
                        ArrayList<ProjectModule> list = new ArrayList<>();
                        String[] modules = nNode.getTextContent().split(",");
                        for (String mn : modules) {
                            ProjectModule module = new ProjectModule();
                            // For "core:1.2" the name is "core" and the version "1.2"; an entry
                            // with no colon makes indexOf return -1, substring throws, and load
                            // reports Error 301.
                            module.name = mn.substring(0, mn.indexOf(":"));
                            module.version = mn.substring(mn.indexOf(":") + 1, mn.length());
                            list.add(module);
                        }
                        pluginVersions.addAll(list);
                        break;
                    case "PackageName":
                        // Only the master file may set it; a later PackageName in that file
                        // overwrites an earlier one.
                        if (isMasterFile) {
                            packageName = nNode.getTextContent();
                        }
                        break;
                    case "Menu":
                        MenuModel menu = new MenuModel(element);
                        menus.add(menu);
                        break;
                    case "Preference":
                        PreferenceAttributeReader preference = new PreferenceAttributeReader(element);
                        preferences.add(preference);
                        break;
                }
            }
        }
    }

    /**
     * Two passes: the first needs both the layout name and the menu id to match and is skipped for
     * a null context; the second takes the first menu with that id from any layout. Null means no
     * collected menu has that id.
     */
    final MenuModel findMenuMeta(String context, String menuResName) {
        // try to locate by specific context first
        if (context != null) {
            for (MenuModel menu : menus) {
                if (context.equals(menu.layoutName) && menuResName.equals(menu.id))
                    return menu;
            }
        }
        // try to locate by menu name
        for (MenuModel menu : menus) {
            if (menuResName.equals(menu.id))
                return menu;
        }
        return null;
    }

}
