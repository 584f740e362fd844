/*
 * Update item with type code 5 holding plain text, returned by the getText override.
 */
package com.leo.analytics.update2;

/**
 * 纯文本类的提示
 *
 */
public final class TextUpdateItem extends UpdateItem {

    private String text;

    public TextUpdateItem(String title, String text) {
        super(title, 5);
        this.text = text;
    }


    /**
     * 获得相应的纯文本
     *
     * @return 返回文本内容
     */
    @Override
    public final String getText() {
        return text;
    }

}
