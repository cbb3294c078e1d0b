// Stand-in for MCEF's MCEFRenderer: a browser's texture (nothing is drawn here, so its id stays 0).
package com.elnonia.mcef;

public class MCEFRenderer {
    public int getTextureID() {
        return 0;
    }
}
