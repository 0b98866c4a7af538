/*
 * Defines the callback for player events. Each event carries a type and an ID set through setters,
 * and a status field filled from StatusResolver.getInstance() when the event is created.
 */
package com.yo.thing.lib.mediaplayer;

public interface IPlayerEventListener {

    void onMediaPlayerEvent(MediaPlayerEvent event);

    public static class MediaPlayerEvent {
        private int eventType;
        private int eventID;
        public StatusResolver status = StatusResolver.getInstance();

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public void setEventID(int eventID) {
            this.eventID = eventID;
        }
    }
}
