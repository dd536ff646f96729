package com.galtenor.kxqp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder interface of SmtServService.
 */
public interface IServService extends IInterface {

    void onCheck();

    abstract class IServServiceStub extends Binder implements IServService {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.IServService";

        public IServServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service interface behind a binder received on connection; null for null. */
        public static IServService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IServService ? (IServService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
