/*
 * Lists the build's distribution channels; gp_android is the only constant.
 */
package com.minelor.engine.consts;

public enum PlatformChannel {
    gp_android,
}
