/*
 * Base for titled update items. Each shown subclass passes a fixed type code and overrides one of
 * getItems, getText or getNote; the others return null here.
 */
package com.leo.analytics.update2;

import java.util.ArrayList;

/**
 * 提示条目的基类，每条记录带有标题和类型
 *
 */
public class UpdateItem {

    private String title;

    /**
     * The default of 1 is always overwritten by the only constructor.
     */
    private int type = 1;


    /**
     * 构造器定义
     *
     * @param title 把大标题传进来
     * @param type  条目类型
     */
    public UpdateItem(String title, int type) {
        this.title = title;
        this.type = type;
    }


    public ArrayList getItems() {
        return null;
    }


    public String getText() {
        return null;
    }


    public String getNote() {
        return null;
    }


    public final String getTitle() {
        return title;
    }


    public final int getType() {
        return type;
    }

}
