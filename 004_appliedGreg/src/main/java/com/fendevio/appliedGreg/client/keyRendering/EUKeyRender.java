package com.fendevio.appliedGreg.client.keyRendering;

import appeng.api.client.IAEKeyRenderHandler;

import com.fendevio.appliedGreg.api.EUEnergyKey;

/**
 * AE's renderer for EU stacks in its screens.
 */
public class EUKeyRender implements IAEKeyRenderHandler<EUEnergyKey> {
}
