// Stand-in for Forge's ModelData: extra data a block entity hands its model; only the empty instance is used.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
