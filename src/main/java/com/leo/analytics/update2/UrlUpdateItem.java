/*
 * Update item with type code 1 whose text, returned by the getText override, is documented as a
 * URL.
 */
package com.leo.analytics.update2;

/**
 * URL类的提示条目
 *
 */
public final class UrlUpdateItem extends UpdateItem {

    private String text;

    public UrlUpdateItem(String title, String text) {
        super(title, 1);
        this.text = text;
    }


    /**
     * 获得配置信息中的URL
     *
     * @return 返回URL
     */
    @Override
    public final String getText() {
        return text;
    }

}
