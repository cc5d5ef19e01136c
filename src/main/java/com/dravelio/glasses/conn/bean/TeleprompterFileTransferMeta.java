/*
 * Immutable description of a teleprompter file: a file stamp, an optional update stamp, a line
 * count and a list of per-line offsets. A stamp of zero means none, and the line table counts only
 * when both the count and the offsets are present.
 */
package com.dravelio.glasses.conn.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件头软件修改标记和文本行表。
 */
public final class TeleprompterFileTransferMeta {
    public final int fileStampId;
    public final int updateStampId;
    public final int totalLines;
    public final List<Integer> lineTextOffsets;

    /**
     * Sets updateStampId to 0, so hasUpdateStamp returns false for objects built this way.
     */
    public TeleprompterFileTransferMeta(int fileStampId, int totalLines, List<Integer> lineTextOffsets) {
        this(fileStampId, 0, totalLines, lineTextOffsets);
    }

    public TeleprompterFileTransferMeta(int fileStampId, int updateStampId, int totalLines, List<Integer> lineTextOffsets) {
        this.fileStampId = fileStampId;
        this.updateStampId = updateStampId;
        this.totalLines = totalLines;
        // Null and empty input both become the shared empty list; any other list is copied and
        // wrapped read-only, so later changes to the caller's list don't show here and
        // getLineTextOffsets never returns null.
        if (lineTextOffsets == null || lineTextOffsets.isEmpty()) {
            this.lineTextOffsets = Collections.emptyList();
        } else {
            this.lineTextOffsets = Collections.unmodifiableList(new ArrayList<>(lineTextOffsets));
        }
    }

    /** 0 表示无 stamp */
    public boolean hasStamp() {
        return fileStampId != 0;
    }

    /** 0 表示无 update stamp */
    public boolean hasUpdateStamp() {
        return updateStampId != 0;
    }

    public int getFileStampId() {
        return fileStampId;
    }

    public int getUpdateStampId() {
        return updateStampId;
    }

    public int getTotalLines() {
        return totalLines;
    }

    public List<Integer> getLineTextOffsets() {
        return lineTextOffsets;
    }

    /**
     * For example, totalLines 5 with no offsets gives false; the count is never compared with the
     * list's size.
     */
    public boolean hasLineTable() {
        return totalLines > 0 && !lineTextOffsets.isEmpty();
    }
}
