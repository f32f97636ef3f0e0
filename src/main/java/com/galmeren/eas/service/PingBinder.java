/*
 * Binder returned by PingService.onBind; it holds a reference to that service.
 */
package com.galmeren.eas.service;

import android.os.Binder;

public final class PingBinder extends Binder {
	final PingService service;

	public PingBinder(final PingService service) {
		super();
		this.service = service;
	}
}
