// Stand-in for GTCEu's OpticalPipeNet: one net of optical cables (carries computation).
package com.gregtechceu.gtceu.common.pipelike.optical;

import com.gregtechceu.gtceu.api.pipenet.PipeNet;

public class OpticalPipeNet extends PipeNet {
}
