/*
 * Source-retained annotation holding int codes for the schedule (1) and note (2) modules.
 */
package com.zalmevel.teams.schedule.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface  Module {

	int MODULE_SCHEDULE = 1;
	
	int MODULE_NOTE = 2;
}
