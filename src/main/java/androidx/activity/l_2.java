/*
 * Holds one mutable h1_2 reference, a, which callers set and read.
 */
package androidx.activity;

import androidx.lifecycle.h1_2;

public final class l_2 {
    public h1_2 a;
}
