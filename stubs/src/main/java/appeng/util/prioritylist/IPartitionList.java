// Stand-in for AE2's IPartitionList: a list of keys a storage admits (whitelist) or refuses (blacklist); with a fuzzy
// mode, item keys match by item alone.
package appeng.util.prioritylist;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import appeng.api.config.FuzzyMode;
import appeng.api.config.IncludeExclude;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

/**
 * A key is listed on exact match or, once any fuzzy mode is set (its value is unused), when a
 * listed item key has the same item.
 */
public interface IPartitionList {
    boolean isListed(AEKey what);

    boolean isEmpty();

    default boolean matchesFilter(AEKey what, IncludeExclude mode) {
        return isListed(what) == (mode == IncludeExclude.WHITELIST);
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final Set<AEKey> keys = new LinkedHashSet<>();
        private FuzzyMode fuzzyMode;

        public Builder fuzzyMode(FuzzyMode mode) {
            this.fuzzyMode = mode;
            return this;
        }

        public Builder addAll(Collection<AEKey> keys) {
            this.keys.addAll(keys);
            return this;
        }

        public IPartitionList build() {
            Set<AEKey> list = Set.copyOf(keys);
            boolean fuzzy = fuzzyMode != null;
            return new IPartitionList() {
                @Override
                public boolean isListed(AEKey what) {
                    if (list.contains(what)) return true;
                    if (!fuzzy || !(what instanceof AEItemKey item)) return false;
                    for (AEKey k : list) if (k instanceof AEItemKey i && i.getItem() == item.getItem()) return true;
                    return false;
                }

                @Override
                public boolean isEmpty() {
                    return list.isEmpty();
                }
            };
        }
    }
}
