// Stands in for the response cache library (io.a.a.k and its builder), which no registry here serves.
package io.a.a;

import io.a.b_2;
import io.a.f;
import io.a.j;
import io.a.n;
import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Implements a provider interface whose methods take (Observable network, b_2 key, f evict) and
 * return Observable of n. Each result is kept as a file named after the method and the key, in
 * the directory given, and served from there until the method's @j lifetime has passed since it
 * was written; when missing, expired or evicted it is fetched from the network and written anew.
 */
public final class k implements InvocationHandler {

    private final File directory;
    private final io.b.a.a_2 json;

    private k(File directory, io.b.a.a_2 json) {
        this.directory = directory;
        this.json = json;
    }

    public static class a_2 {

        public k a(File directory, io.b.a.a_2 json) {
            return new k(directory, json);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) {
        Observable<Object> network = (Observable<Object>) args[0];
        boolean evict = ((f) args[2]).a;
        File file = new File(directory, method.getName() + "_" + ((b_2) args[1]).a);
        j lifetime = method.getAnnotation(j.class);
        long maxAge = lifetime.b().toMillis(lifetime.a());
        // The data's type is the one the network Observable is declared with.
        Type type = ((ParameterizedType) method.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
        return Observable.defer(() -> {
            if (!evict && file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                return Observable.just(new n<>(json.fromJson(text, type)));
            }
            return network.map(data -> {
                // The directory may have been removed since the cache was built.
                directory.mkdirs();
                Files.write(file.toPath(), json.toJson(data, type).getBytes(StandardCharsets.UTF_8));
                return new n<>(data);
            });
        });
    }
}
