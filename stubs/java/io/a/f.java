// Stands in for the response cache library's evict flag (io.a.f), which no registry here serves.
package io.a;

/**
 * True makes the cache drop what it holds for the key and fetch from the network again.
 */
public class f {

    public final boolean a;

    public f(boolean evict) {
        this.a = evict;
    }
}
