/*
 * Reads a SCORM imsmanifest.xml from a file path into a ScormBean tree. First it collects the
 * resources into a map from identifier to href. Then it picks the organization that the
 * organizations element's default attribute names, falling back to the first one, and converts it
 * recursively: each item becomes a child bean whose href is looked up through its identifierref.
 * Lookups go only one level deep and match by local name, so manifests with and without a
 * namespace prefix parse alike. A missing attribute, title or href becomes an empty string, and
 * any parse failure is rethrown as an IllegalStateException.
 */
package com.learn.sxzjpx.utils;

import com.learn.sxzjpx.bean.ScormBean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析课程 imsmanifest.xml（SCORM）为章节树
 */
public class ParseUtil {

    /**
     * 返回根节点：childList 为默认 organization 的顶层 item，每个 item 的 childList 为其子 item；
     * href 取 identifierref 指向的 resource
     */
    public ScormBean parseCourseManifestList(String path) {
        Element manifest;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespace support on, getLocalName returns the name without its prefix, which
            // is what children() compares.
            factory.setNamespaceAware(true);
            manifest = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("parse manifest failed: " + path, e);
        }
        // If two resources share an identifier, the last href wins. With no resources element,
        // every href ends up empty.
        Map<String, String> hrefs = new HashMap<>();
        for (Element resource : children(first(manifest, "resources"), "resource")) {
            hrefs.put(resource.getAttribute("identifier"), resource.getAttribute("href"));
        }
        Element organizations = first(manifest, "organizations");
        List<Element> list = children(organizations, "organization");
        // The first organization is the fallback. The loop then switches to the one whose
        // identifier equals default; if several match, the last one wins. For example, with
        // default ORG2 among ORG1 and ORG2, ORG2 is chosen.
        Element organization = list.isEmpty() ? null : list.get(0);
        String def = organizations == null ? "" : organizations.getAttribute("default");
        for (Element o : list) {
            if (o.getAttribute("identifier").equals(def)) {
                organization = o;
            }
        }
        // With no organization at all, this gets null and returns a root bean with empty strings
        // and no children.
        return toBean(organization, hrefs);
    }

    /**
     * Recursion follows the nesting of item elements. A null element works because first() and
     * children() treat a null parent as having no children.
     */
    private ScormBean toBean(Element element, Map<String, String> hrefs) {
        ScormBean bean = new ScormBean();
        bean.identifier = element == null ? "" : element.getAttribute("identifier");
        bean.identifierref = element == null ? "" : element.getAttribute("identifierref");
        Element title = first(element, "title");
        // getTextContent joins all descendant text, and trimming turns " Chapter 1 " into "Chapter
        // 1".
        bean.title = title == null ? "" : title.getTextContent().trim();
        // An element with no identifierref looks up the key "", which matches only a resource that
        // has no identifier.
        String href = hrefs.get(bean.identifierref);
        bean.href = href == null ? "" : href;
        for (Element item : children(element, "item")) {
            bean.childList.add(toBean(item, hrefs));
        }
        return bean;
    }

    private static Element first(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 直接子元素中名为 name 的元素（忽略命名空间前缀） */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) {
            return list;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // getLocalName is null for nodes built without namespace support, so in that case
                // the full node name, prefix included, is compared.
                String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
                if (name.equals(local)) {
                    list.add((Element) node);
                }
            }
        }
        return list;
    }
}
