// Stand-in for DataFixerUpper's App: a value of type A in the type constructor F (here only record codec builders).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
