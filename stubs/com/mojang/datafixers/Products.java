// Stand-in for DataFixerUpper's Products: the fields of a codec being built.
package com.mojang.datafixers;

import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;

public interface Products {
    final class P1<F, T1> {
        public P1(App<F, T1> t1) {
        }

        /** The built value's field; no value is decoded here. */
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) { return null; }
    }
}
