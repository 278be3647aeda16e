/*
 * A named node of a state machine: it keeps the states it may move to, compared by identity, and
 * an optional listener that notifyListener calls when the state is entered.
 */
package com.calbeza.labyrinth.labman.actor;

import com.badlogic.gdx.utils.Array;

public class State {
	public interface Listener {
		void onStateEntered(int aMask);
	}

	private final Array<State> neighbors = new Array<>();
	private String name;

	private Listener listener;

	public State(String aName) {
		name = aName;
	}

	public void addNeighbor(State aState) {
		neighbors.add(aState);
	}

	public boolean canTransitionTo(State aNext) {
		boolean result = false;
		// The true argument compares by reference, so a different State with the same name does
		// not count as a neighbor.
		if (neighbors.contains(aNext, true))
			result = true;
		return result;
	}

	@Override
	public String toString() {
		return "State{" + "name='" + name + '\'' + '}';
	}

	public void notifyListener(int aMask) {
		if (listener != null)
			listener.onStateEntered(aMask);
	}

	public void setListener(Listener aListener) {
		listener = aListener;
	}
}
