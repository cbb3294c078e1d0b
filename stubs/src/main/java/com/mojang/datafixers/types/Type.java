// Stand-in for DataFixerUpper's Type: a data type for data fixing (not used for fixing here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
