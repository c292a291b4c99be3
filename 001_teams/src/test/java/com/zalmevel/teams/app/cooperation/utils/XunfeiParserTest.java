package com.zalmevel.teams.app.cooperation.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XunfeiParserTest {

    @Test
    public void joinsTheFirstCandidateOfEveryWord() {
        String json = "{\"sn\":1,\"ls\":false,\"bg\":0,\"ed\":0,\"ws\":["
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"明天\"},{\"sc\":0,\"w\":\"名天\"}]},"
                + "{\"bg\":0,\"cw\":[]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"下午三点\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"开会\"}]}]}";
        assertEquals("明天下午三点开会", XunfeiParser.parseRecognizerResult(json));
        // the closing result of a dictation may hold only punctuation or nothing
        assertEquals("。", XunfeiParser.parseRecognizerResult("{\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"。\"}]}]}"));
        assertEquals("", XunfeiParser.parseRecognizerResult("{\"ls\":true}"));
        assertEquals("", XunfeiParser.parseRecognizerResult("not json"));
    }
}
