// Stands in for RxCache's EvictDynamicKey (io.rx_cache2), which no registry here serves.
package io.rx_cache2;

/**
 * True makes the cache drop what it holds for the key and fetch from the network again.
 */
public class EvictDynamicKey {

    private final boolean evict;

    public EvictDynamicKey(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
