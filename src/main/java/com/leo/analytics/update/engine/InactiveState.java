/*
 * A state for the update state machine whose message handler returns false for every message,
 * marking none as handled.
 */
package com.leo.analytics.update.engine;

import android.os.Message;

/**
 * 非活跃状态的更新状态机。
 */
final class InactiveState extends UpdateListener {
	
	private InactiveState(UpdateOwner owner){
		
	}

	InactiveState(UpdateOwner owner, byte marker) {
		this(owner);
	}
	
	@Override
	public final boolean processMessage(Message msg) {
		return false;
	}

}
