/*
 * Declares printer calls and maps a binder to its in-process service; a remote binder gives null,
 * where AIDL-generated code would return a proxy.
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Sunmi built-in printer service's interface (AIDL), with the methods the app
 * calls. Its Stub works in-process: asInterface returns the local service a binder carries.
 */
public interface IWoyouService extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    void printerInit(ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void setFontSize(float fontsize, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IWoyouService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
