/*
 * Contract for an object that yields a serializable ID from generate().
 */
package com.zalmevel.teams.schedule.util;

import java.io.Serializable;

public interface IdGenerator<ID extends Serializable> {

	ID generate();
	
}
