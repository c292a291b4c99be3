/*
 * Holds one row of a spoken or typed creation list: the user's sentence, the reply, the time spans
 * as an offset string, and an int colour stored alongside them. The offset string is kept
 * unparsed.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 语音/文字创建列表中的一行: 说出的话、回答, 以及识别出的时间在话中的位置 ("开始-结束,...")
 */
public class VoiceRequstAnswer {
    private String request;
    private String answer;
    private String offset;
    private int offsetColor;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public int getOffsetColor() {
        return offsetColor;
    }

    public void setOffsetColor(int offsetColor) {
        this.offsetColor = offsetColor;
    }
}
