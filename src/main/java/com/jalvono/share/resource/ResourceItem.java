/*
 * Contract for items holding a string id, an icon id and a resource, plus update.
 */
package com.jalvono.share.resource;

import com.jalvono.share.enums.StringEnum;

public interface ResourceItem
{
	void setId(StringEnum id);

	StringEnum getId();

	void setIconId(IconEnum id);

	IconEnum getIconId();

	void setResource(Resource res);

	Resource getResource();

	void update();
}
