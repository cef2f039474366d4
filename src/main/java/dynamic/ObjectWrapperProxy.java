package dynamic;

import android.os.IBinder;

import f5.BaseProxy;

/**
 * Client side of IObjectWrapper for a binder in another process.
 */
final class ObjectWrapperProxy extends BaseProxy implements IObjectWrapper {
    ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
