package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import f5.BaseStub;

/**
 * The descriptor string must match the remote side exactly or binder calls are rejected.
 */
public interface IObjectWrapper extends IInterface{

    abstract class Stub extends BaseStub implements IObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * A same-process binder returns its local object directly; otherwise calls go through a
         * proxy.
         */
        public static IObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof IObjectWrapper) {
                return (IObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
