package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the finite state machine (automaton) used to determine the actions to be taken for handling the
 * events received as input. <br>
 * <b>Note:</b>In order to use the automaton you need to first initialize it trough the {@link #addRule(VastControllerState, VastControllerEvent, VastControllerState, Runnable)}
 * and after that you can process events.
 * 
 */
public class VastControllerFSM {
	private static LogUtil LOGGER = LogUtil.getInstance(VastControllerFSM.class);

	/** The current state of the controller. */
	private VastControllerState currentState = VastControllerState.IDLE;
	/** State change rules map. */
	private Map<VastControllerState, Map<VastControllerEvent, Runnable>> eventRunnables = new HashMap<VastControllerState, Map<VastControllerEvent, Runnable>>();
	/**
	 * Used to determine if the controller is still active this is needed because once the controller is killed no
	 * further events should be processed.
	 */
	private boolean alive = true;

	/**
	 * This method is used to change the current state of the finite state machine (automaton).
	 * 
	 * @param currentState the current state.
	 */
	public void setCurrentState(VastControllerState currentState) {
		// Sets the state without running any rule. Each rule also calls this before its behavior
		// runs.
		this.currentState = currentState;
	}

	/**
	 * This method allows you to add a new rule to the finite state machine (automaton).
	 * 
	 * @param oldState the initial state from which we will start.
	 * @param triggeringEvent the event received.
	 * @param newState the final state we change to after handling the callback.
	 * @param behavior a callback to be executed after the automaton is set in the requested newState.
	 */
	public void addRule(VastControllerState oldState, VastControllerEvent triggeringEvent, VastControllerState newState, Runnable behavior) {
		// Rules are keyed by old state and event, so adding the same pair again replaces the
		// earlier rule. newState may equal oldState to handle an event without leaving the state.
		Map<VastControllerEvent, Runnable> map = eventRunnables.get(oldState);
		if (map == null) {
			map = new HashMap<VastControllerEvent, Runnable>();
			eventRunnables.put(oldState, map);
		}
		// The state is switched before the behavior runs, so any event the behavior processes is
		// matched against newState, not oldState.
		map.put(triggeringEvent, new SafeRunnable() {
			@Override
			public void safeRun() {
				LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", triggeringEvent, oldState, newState));
				setCurrentState(newState);
				// A null behavior only changes the state.
				if (behavior != null) {
					behavior.run();
				}
			}
		});
	}

	/**
	 * This method is called to add an event to the automaton so that it processes it.
	 * 
	 * @param event the event that is currently processed.
	 */
	public void processEvent(VastControllerEvent event) {
		// After killFSM every event is dropped, including events raised by a behavior that is
		// still running.
		if (alive) {
			// Load the controller events for the current state.
			final Map<VastControllerEvent, Runnable> eventMapping = eventRunnables.get(currentState);
			// An event with no rule for the current state is ignored with a warning, and the state
			// stays unchanged. This also applies when the state has no rules at all.
			if (eventMapping != null) {
				// Try to get a runnable to execute the corresponding behavior for the event received.
				final Runnable runnableForEvent = eventMapping.get(event);
				if (runnableForEvent != null) {
					runnableForEvent.run();
				} else {
					LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", event, currentState));
				}
			} else {
				LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", event, currentState));
			}
		} else {
			LOGGER.w("Vast Controller FSM was destroyed. Ignoring all future events.");
		}
	}

	/** The use of the Vast Controller Finite State Automaton ends as result of this method call. */
	public void killFSM() {
		// Nothing sets alive back to true, so this cannot be undone. The current state and the
		// rules are kept.
		alive = false;
	}

	/**
	 * This enum represents the possible states that the Vast controller can be.
	 */
	public enum VastControllerState {
		IDLE, GETTING_PRE_ROLL, PLAYING_PRE_ROLL, PLAYING_CONTENT;
	}

	/**
	 * This enum represents the events that the Vast controller can receive.
	 */
	public enum VastControllerEvent {
		PLAY, PREPARE_TO_PLAY, PRE_ROLL_RECEIVED, PRE_ROLL_COMPLETE, CONTENT_COMPLETE, ERROR, STOP;
	}
}
