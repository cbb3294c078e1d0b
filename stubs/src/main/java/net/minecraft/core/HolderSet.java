// Stand-in for Minecraft's HolderSet: an ordered set of registry entries, such as the members of a tag.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** size() */
    int m_203632_();

    /** get(int) */
    Holder<T> m_203662_(int index);

    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public int m_203632_() {
            return contents.size();
        }

        @Override
        public Holder<T> m_203662_(int index) {
            return contents.get(index);
        }

        @Override
        public java.util.Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
