// Stands in for RxCache's DynamicKey (io.rx_cache2), which no registry here serves.
package io.rx_cache2;

/**
 * The key one provider method's result is kept under, beside the method's name.
 */
public class DynamicKey {

    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
