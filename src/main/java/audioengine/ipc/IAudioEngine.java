/*
 * Client side of a Binder interface whose one call, applyParameter, sends a key and a value string
 * to a remote service. asInterface returns a same-process implementation when the binder has one
 * registered under the descriptor string; otherwise it wraps the binder in a proxy that marshals
 * each call into a Parcel.
 */
package audioengine.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioEngine extends IInterface {

    abstract class AudioEngineStub extends Binder implements IAudioEngine {

        public static IAudioEngine asInterface(IBinder iBinder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (iBinder == null) {
                return null;
            } else {
                // A local match skips Parcel marshalling entirely and calls the object directly.
                IInterface iInterface = iBinder.queryLocalInterface("com.huawei.multimedia.audioengine.IHwAudioEngine");
                if (iInterface != null && iInterface instanceof IAudioEngine) {
                    return (IAudioEngine) iInterface;
                } else {
                    return new AudioEngineStub.AudioEngineProxy(iBinder);
                }
            }
        }

        public static class AudioEngineProxy implements IAudioEngine {

            public IBinder remote;

            public AudioEngineProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void applyParameter(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the receiving side enforces, and key
                    // then value must be read there in this same order.
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioEngine");
                    data.writeString(key);
                    data.writeString(value);
                    // Code 3 selects the method on the remote side; flag 0 makes the call
                    // synchronous, so it blocks until a reply arrives.
                    this.remote.transact(3, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when the transaction
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    void applyParameter(String key, String value) throws RemoteException;

}
