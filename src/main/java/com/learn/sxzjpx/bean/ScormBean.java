/*
 * Nodes form a tree through childList, which starts empty. Leaves therefore report zero children
 * instead of null, as the adapters' counts expect.
 */
package com.learn.sxzjpx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * imsmanifest.xml 中的一个节点（章节或知识点）
 */
public class ScormBean implements Serializable {
    public String identifier;
    public String identifierref;
    public String title;
    /*
     * 资源路径，如 "sco01/index.html"
     */
    public String href;
    public ArrayList<ScormBean> childList = new ArrayList<>();
}
