/*
 * A node in a tree of update states that holds a state, its parent node and an active flag.
 */
package com.leo.analytics.update.engine;

/**
 * 状态树节点。
 */
final class StateNode {
	UpdateListener state;
	StateNode parent;
	boolean active;
	
	private StateNode(UpdateOwner owner){
	}

	StateNode(UpdateOwner owner, byte marker) {
		this(owner);
	}
	
	@Override
	public final String toString() {
		// A root node prints its parent as "null". The state field must be set first, or getName
		// throws a NullPointerException.
		return new StringBuilder().append("state=").append(state.getName()).append(",active=")
			.append(active).append(",parent=").append(parent == null ? "null" : parent.state.getName()).toString();
	}

}
