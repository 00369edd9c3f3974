package com.app.event;

/**
 * Payload of the dynamic events (9 removed, 16 follow changed, 17 like changed).
 * liked, isZan and praised are three names for the same like state: senders set one of them and
 * receivers read another, so {@link #syncLiked()} copies the state into all three.
 */
public class DynamicEventData {

    /**
     * Like state, as DynamicDetail and UserDetail write and read it.
     */
    public boolean liked;
    /**
     * Like state, as MyDynamic writes and reads it.
     */
    public boolean isZan;
    /**
     * Like state, as the square list reads it.
     */
    public boolean praised;
    /**
     * Follow state after a follow change: true when the user is now followed.
     */
    public boolean followed;
    public int userId;
    public int dynamicId;

    public DynamicEventData() {
    }

    /**
     * All three fields start false and a sender sets only the one it knows, so their OR is the
     * like state it meant.
     */
    public DynamicEventData syncLiked() {
        boolean state = liked || isZan || praised;
        liked = state;
        isZan = state;
        praised = state;
        return this;
    }
}
