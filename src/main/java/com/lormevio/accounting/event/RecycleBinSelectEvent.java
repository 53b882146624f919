package com.lormevio.accounting.event;

/** The selection of the recycle bin's manage mode changed. */
public class RecycleBinSelectEvent {
}
