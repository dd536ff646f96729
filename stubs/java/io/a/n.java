// Stands in for the response cache library's reply (io.a.n), which no registry here serves.
package io.a;

/**
 * What a provider method emits: the data, from disk or from the network.
 */
public class n<T> {

    private final T data;

    public n(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
