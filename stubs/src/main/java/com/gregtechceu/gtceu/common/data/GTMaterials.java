// Stand-in for GTCEu's GTMaterials: the materials the project names.
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;

public class GTMaterials {
    /**
     * Name only; GTCEu's materials also carry properties.
     */
    public static final Material RedAlloy = new Material("red_alloy");
    public static final Material Europium = new Material("europium");
    public static final Material SolderingAlloy = new Material("soldering_alloy");
    public static final Material Lubricant = new Material("lubricant");
}
