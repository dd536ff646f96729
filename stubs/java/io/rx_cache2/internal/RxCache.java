// Stands in for RxCache (io.rx_cache2.internal.RxCache and its builder), which no registry here serves.
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Implements a provider interface whose methods take (Observable network, DynamicKey key,
 * EvictDynamicKey evict) and return Observable of Reply. Each result is kept as a file named after
 * the method and the key, in the directory given, and served from there until the method's
 * @LifeCache has passed since it was written; when missing, expired or evicted it is fetched from
 * the network and written anew.
 */
public final class RxCache implements InvocationHandler {

    private final File directory;
    private final GsonSpeaker json;

    private RxCache(File directory, GsonSpeaker json) {
        this.directory = directory;
        this.json = json;
    }

    public static class Builder {

        public RxCache persistence(File directory, GsonSpeaker json) {
            return new RxCache(directory, json);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) {
        Observable<Object> network = (Observable<Object>) args[0];
        boolean evict = ((EvictDynamicKey) args[2]).evict();
        File file = new File(directory, method.getName() + "_" + ((DynamicKey) args[1]).getDynamicKey());
        LifeCache lifetime = method.getAnnotation(LifeCache.class);
        long maxAge = lifetime.timeUnit().toMillis(lifetime.duration());
        // The data's type is the one the network Observable is declared with.
        Type type = ((ParameterizedType) method.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
        return Observable.defer(() -> {
            if (!evict && file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                return Observable.just(new Reply<>(json.fromJson(text, type)));
            }
            return network.map(data -> {
                // The directory may have been removed since the cache was built.
                directory.mkdirs();
                Files.write(file.toPath(), json.toJson(data, type).getBytes(StandardCharsets.UTF_8));
                return new Reply<>(data);
            });
        });
    }
}
