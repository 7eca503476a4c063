// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec from a record's fields.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    /**
     * This never calls the builder, unlike DataFixerUpper, which applies it.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return new Codec<>() {}; }

    public static final class Mu<O> {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
    }
}
