/*
 * Holds the identifier string for the library's default notification channel.
 */
package com.zalmevel.teams.schedule.constants;

public class LibConstants {

	/**默认通知渠道                 */
	public static final String NOTIFICATION_CHANNEL_DEFAULT = "NOTIFICATION_CHANNEL_DEFAULT";

}
