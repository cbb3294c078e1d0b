/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.syvatro.newphone.client.zphone.gui;

public interface ZPhoneUiScreen {}
