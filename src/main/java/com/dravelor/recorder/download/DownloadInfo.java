/*
 * Holds a download's thread id, start and end positions, completed size and URL. There are no
 * setters, so the values come only from the five-argument constructor. The no-argument form leaves
 * the numbers at 0 and the URL null.
 */
package com.dravelor.recorder.download;

public class DownloadInfo {

    private int threadId;
    private int startPos;
    private int endPos;
    private int completeSize;
    private String url;

    public DownloadInfo(int threadId, int startPos, int endPos,
            int compeleteSize, String url) {
        super();
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = compeleteSize;
        this.url = url;
    }

    public DownloadInfo() {
        super();
    }

    public String getUrl() {
        return url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    @Override
    public String toString() {
        // The URL is left out of this text. The label "compeleteSize" is printed as spelled, not
        // as the field name.
        return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos
                + ", endPos=" + endPos + ", compeleteSize=" + completeSize
                + "]";
    }
}
