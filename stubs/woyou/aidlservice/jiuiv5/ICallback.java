package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the Sunmi printer service's result callback (AIDL), used in-process only. */
public interface ICallback extends IInterface {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    /**
     * Unlike generated AIDL stubs, this has no descriptor or onTransact.
     */
    abstract class Stub extends Binder implements ICallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
