package com.galtenor.kxqp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder interface of SmtCntService.
 */
public interface ICntService extends IInterface {

    void onCheck();

    abstract class ICntServiceStub extends Binder implements ICntService {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.ICntService";

        public ICntServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service interface behind a binder received on connection; null for null. */
        public static ICntService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICntService ? (ICntService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
