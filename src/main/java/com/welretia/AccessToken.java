/*
 * Serializable type with no fields or methods of its own.
 */
package com.welretia;

import java.io.Serializable;

class AccessToken implements Serializable {
}
