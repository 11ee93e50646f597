/*
 * Overlay item carrying an optional map of string properties. copyAt builds a new item at another
 * point that shares the same map and marker. copyItem, which clone uses, copies the map into a new
 * HashMap so the clone's map is separate.
 */
package com.appspot.locmnglite;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.Map;

public final class PropertyOverlayItem extends BaseOverlayItem {

	private Map   properties;

	PropertyOverlayItem(GeoPoint point) {
		super(point);
		this.properties = null;
	}

	PropertyOverlayItem(GeoPoint point, Map properties) {
		super(point);
		this.properties = properties;
	}

	public final BaseOverlayItem copyAt(GeoPoint point) {
		PropertyOverlayItem item = new PropertyOverlayItem(point, properties);
		item.setMarker(this.getMarker(0));
		return item;
	}

	public final String getProperty(String name) {
		return this.properties != null 
			? (String) this.properties.get(name) : null;
	}

	public final BaseOverlayItem copyItem() {
		PropertyOverlayItem clone = (PropertyOverlayItem) super.copyItem();
		clone.properties = this.properties != null ? new HashMap(this.properties) : null;
		return clone;
	}
}
