/*
 * Update item with type code 3 holding a note string. UploadTask also builds one with the upload
 * URL as title and the file path as note.
 */
package com.leo.analytics.update2;

/**
 * 表述说明类的提示条目
 *
 */
public final class NoteUpdateItem extends UpdateItem {

    private String note;

    public NoteUpdateItem(String title, String note) {
        super(title, 3);
        this.note = note;
    }


    /**
     * 获取文本说明
     *
     * @return 返回文本
     */
    @Override
    public final String getNote() {
        return note;
    }


}
