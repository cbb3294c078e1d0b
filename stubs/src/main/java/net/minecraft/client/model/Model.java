// Stand-in for Minecraft's Model: a model; rendering it draws nothing.
package net.minecraft.client.model;


public abstract class Model {
}
