/*
 * Callback for one received command; the dispatcher returns false when handling it threw.
 */
package com.quaranor.bgc.service;

import java.util.EventListener;

public interface ICommandListener extends EventListener {
	public boolean serialCommandEvent(SerialCommand cmd);
}
