// Stands in for the response cache library's key class (io.a.b_2), which no registry here serves.
package io.a;

/**
 * The key one provider method's result is kept under, beside the method's name.
 */
public class b_2 {

    public final String a;

    public b_2(String key) {
        this.a = key;
    }
}
