/*
 * A state for the update state machine whose message handler returns true for every message,
 * marking each one as handled.
 */
package com.leo.analytics.update.engine;

import android.os.Message;

/**
 * 活跃状态的更新状态机。
 */
final class ActiveState extends UpdateListener {
	private UpdateOwner owner;
	
	private ActiveState(UpdateOwner owner){
		this.owner = owner;
	}

	ActiveState(UpdateOwner owner, byte marker) {
		this(owner);
	}
	
	@Override
	public final boolean processMessage(Message msg) {
		UpdateStateMachine machine = owner.machine;
		return true;
	}

}
