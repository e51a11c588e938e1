/* Stand-in for the Brightcove player SDK (not served): receives the events of one type. */
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
