// Stand-in for Sophisticated Core's StorageScreenBase: the screen of an open storage (nothing is drawn here).
package net.p3pp3rf1y.sophisticatedcore.client.gui;

public abstract class StorageScreenBase<S> {
}
