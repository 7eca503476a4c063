// Stand-in for DataFixerUpper's Applicative: what builds values of a type constructor.
package com.mojang.datafixers.kinds;

public interface Applicative<F, Mu> {
}
