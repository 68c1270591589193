/*
 * Holds the event name that UnionFacebook.trackSpecialEvent logs as given.
 */
package com.dalrevex.sdk.event;

public class SDKSpecialEvent {
    public String eventName;
}
