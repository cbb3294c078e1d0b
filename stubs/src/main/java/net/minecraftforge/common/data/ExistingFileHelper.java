// Stand-in for Forge's ExistingFileHelper: what data generators check existing resources against (nothing runs data generation here).
package net.minecraftforge.common.data;

public class ExistingFileHelper {
}
