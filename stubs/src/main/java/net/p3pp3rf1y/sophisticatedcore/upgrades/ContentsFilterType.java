// Stand-in for Sophisticated Core's ContentsFilterType: how a filter reads its slots (allow list, block list, or the
// storage's own contents).
package net.p3pp3rf1y.sophisticatedcore.upgrades;

public enum ContentsFilterType {
    ALLOW,
    BLOCK,
    STORAGE
}
