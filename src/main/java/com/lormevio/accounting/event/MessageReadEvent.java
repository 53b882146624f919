package com.lormevio.accounting.event;

/** A related-to-me message was marked read. */
public class MessageReadEvent {
}
