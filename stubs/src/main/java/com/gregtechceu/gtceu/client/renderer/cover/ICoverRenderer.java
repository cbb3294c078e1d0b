// Stand-in for GTCEu's ICoverRenderer: draws a cover on its side (nothing is drawn here).
package com.gregtechceu.gtceu.client.renderer.cover;

public interface ICoverRenderer {
}
