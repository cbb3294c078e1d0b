// Stand-in for GTCEu's IDataStickInteractable: a machine that a data stick can copy settings from and to.
package com.gregtechceu.gtceu.api.machine.feature;

public interface IDataStickInteractable {
}
