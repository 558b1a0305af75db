/*
 * Declares an empty class, visible only inside this package, with no members.
 */
package com.jalvono.plmapi.connector.eci;

class EciConnectorClosure {
}
