/*
 * Immutable event for the EventBus: an integer code with a payload; its one constructor leaves
 * extra null.
 */
package ru.calrerel.audiolitera.event;

public class EventMessage {

    public final int code;
    public final Object data;
    public final Object extra;

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
        this.extra = null;
    }

}
