// Stand-in for DataFixerUpper's MapCodec: a codec of named fields.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) { return new MapCodec<>(); }

    public Codec<A> codec() { return new Codec<>() {}; }
}
