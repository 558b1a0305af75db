// Stand-in for the PLM server SDK (com.jalvono.api): ids of administration nodes.
package com.jalvono.api;

public final class NodeConstants {
    public static final Integer NODE_SERVER_LOCATION = Integer.valueOf(1);

    private NodeConstants() {
    }
}
