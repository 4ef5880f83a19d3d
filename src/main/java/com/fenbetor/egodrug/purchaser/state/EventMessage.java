/*
 * Mutable pairing of a string event type with a payload of any type T. Both start null and are
 * filled only through the setters.
 */
package com.fenbetor.egodrug.purchaser.state;

public class EventMessage<T> {
    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 事件内容
     */

    private T message;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
