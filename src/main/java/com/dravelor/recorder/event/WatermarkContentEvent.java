/*
 * Carries the confirmed watermark text, set once and read through getContent(), to the screen that
 * applies it.
 */
package com.dravelor.recorder.event;

/**
 * Posted when the watermark text is confirmed; carries the text.
 */
public class WatermarkContentEvent {

    private String content;

    public WatermarkContentEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
