// Stands in for RxCache's Reply (io.rx_cache2), which no registry here serves.
package io.rx_cache2;

/**
 * What a provider method emits: the data, from disk or from the network.
 */
public class Reply<T> {

    private final T data;

    public Reply(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
