/*
 * Holds the engine's charge result; ConfirmOrder consumes pending purchases only when isSuccess is
 * true.
 */
package com.minelor.GamePlatformExt;

public class ChargeFinishInfo {
    public boolean isSuccess = false;
}
