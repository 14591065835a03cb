// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Pair, written from what Codec.decode returns.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
}
