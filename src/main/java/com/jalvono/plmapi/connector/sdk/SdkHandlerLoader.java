/*
 * Chooses the default handler name for an entity operation. It prefers the entity-class configured
 * for the entity's name and falls back to the entity's own class name.
 */
package com.jalvono.plmapi.connector.sdk;

import com.jalvono.plmapi.api.PlmEntity;
import com.jalvono.plmapi.ext.PlmApiExtensionHelper;
import com.jalvono.plmapi.ext.handler.PlmApiHandler;
import com.jalvono.plmapi.ext.impl.PlmApiHandlerLoader;
import com.jalvono.share.lang.StringHelper;

public class SdkHandlerLoader
        extends PlmApiHandlerLoader {

    private SdkConnector mConnector;

    public SdkHandlerLoader(
            SdkConnector connector) {
        super(PlmApiHandler.class.getName());

        mConnector = connector;
    }

    protected String getDefaultExtensionName(
            PlmEntity entity,
            String operation) {
        String entityClass = mConnector.getClassForEntity(entity.getName());

        // Covers entities with no configured entity-class, which includes an empty attribute
        // value.
        if (StringHelper.isEmpty(entityClass)) {
            entityClass = entity.getClassName();
        }

        return PlmApiExtensionHelper.getHandlerName(entityClass, operation);
    }
}
