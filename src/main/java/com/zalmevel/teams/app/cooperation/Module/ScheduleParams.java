/*
 * Holds the parser's reply for one sentence: the reworked text and an optional nested Params. The
 * times, the offset spans and the repeat rule are kept exactly as received, and nothing here
 * parses, checks or converts them, so callers must handle null params and empty time strings
 * themselves.
 */
package com.zalmevel.teams.app.cooperation.Module;

import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

/**
 * 语义解析服务对一句话的回答: 整理后的文字, 以及识别出的时间与重复 (没有时间语义时 params 为空)
 */
public class ScheduleParams {
    private String text;
    private Params params;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * startTime / endTime 为 "yyyy-MM-dd HH:mm:ss" (空为没有); offset 为识别出的文字位置
     * "开始-结束,...", 结束不含; repeat 为识别出的重复规则, 不重复时为空
     */
    public static class Params {
        private String startTime;
        private String endTime;
        /**
         * For example, "0-2,5-9" marks characters 0 to 1 and 5 to 8 of the sentence.
         */
        private String offset;
        /**
         * The repeat rule uses the schedule SDK's own type, stored as given.
         */
        private ScheduleRepeatParam repeat;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public ScheduleRepeatParam getRepeat() {
            return repeat;
        }

        public void setRepeat(ScheduleRepeatParam repeat) {
            this.repeat = repeat;
        }
    }
}
