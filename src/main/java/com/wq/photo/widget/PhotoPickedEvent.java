/*
 * Wraps a list of result strings, held by reference, as one event.
 */
package com.wq.photo.widget;

import java.util.ArrayList;

public class PhotoPickedEvent {

	ArrayList<String> results;

	public PhotoPickedEvent(ArrayList<String> results) {
		this.results = results;
	}
}
