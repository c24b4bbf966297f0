/*
 * An immutable message: the shorter constructors fill in the defaults, and the getters return the
 * fields as given.
 */
package su.priritia.linguacloud.event;

import android.os.Bundle;

import su.priritia.linguacloud.fragments.Fragments;

/**
 * Asks MainActivity to show a screen. Without a direction it goes forward, without a bundle the
 * screen gets an empty one.
 */
public class SwitchFragmentEvent {

    public enum Direction {
        FORWARD, REPLACE, BACK, BACKTO
    }

    private final Fragments states;
    /**
     * Stored as passed, not copied, so changes made to it after posting are seen through
     * getBundle.
     */
    private final Bundle bundle;
    private final Direction direction;

    public SwitchFragmentEvent(Fragments states) {
        this(states, new Bundle(), Direction.FORWARD);
    }

    public SwitchFragmentEvent(Fragments states, Bundle bundle) {
        this(states, bundle, Direction.FORWARD);
    }

    public SwitchFragmentEvent(Fragments states, Direction direction) {
        this(states, new Bundle(), direction);
    }

    /**
     * Nothing is checked here: a null bundle or direction is kept as null.
     */
    public SwitchFragmentEvent(Fragments states, Bundle bundle, Direction direction) {
        this.states = states;
        this.bundle = bundle;
        this.direction = direction;
    }

    public Fragments getStates() {
        return states;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Direction getDirection() {
        return direction;
    }
}
