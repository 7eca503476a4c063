// Stand-in for DataFixerUpper's Type: a data type known to the fixers; none are used here.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
