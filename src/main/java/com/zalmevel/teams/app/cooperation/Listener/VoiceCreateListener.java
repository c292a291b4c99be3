/*
 * Single callback that hands a content string to the listener.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface VoiceCreateListener {

	public void getVoiceContent(String content);

}
