/*
 * Base for map overlay items that carry a heading and can be duplicated. Subclasses supply
 * property lookup and a relocated copy through copyAt. clone() delegates to copyItem, which
 * subclasses extend to copy their own state.
 */
package com.appspot.locmnglite;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

abstract class BaseOverlayItem extends OverlayItem
	implements Cloneable {

	float      heading;

	BaseOverlayItem(GeoPoint point) {
		super(point, "", "");
	}

	final float getHeading() {
		return heading;
	}

	final void setHeading(float heading) {
		this.heading = heading;
	}

	abstract String getProperty(String key);

	abstract BaseOverlayItem copyAt(GeoPoint point);

	protected BaseOverlayItem copyItem() {
		BaseOverlayItem clone;
		try {
			clone = (BaseOverlayItem) super.clone();
			clone.heading = this.heading;
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException();
		}
		return clone;
	}

	@Override
	protected Object clone() {
		return copyItem();
	}
}
