// Stand-in for AE2's IncludeExclude: whether a partition list admits (whitelist) or refuses (blacklist) its keys.
package appeng.api.config;

public enum IncludeExclude {
    WHITELIST,
    BLACKLIST
}
