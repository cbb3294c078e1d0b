/*
 * Implemented by anything that can report which phone device type it is.
 */
package com.syvatro.newphone.phone.device;

public interface PhoneDevice {
    PhoneDeviceType deviceType();
}
