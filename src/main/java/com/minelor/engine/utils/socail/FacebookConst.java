/*
 * Marker interface with no members.
 */
package com.minelor.engine.utils.socail;

public interface FacebookConst {
}
