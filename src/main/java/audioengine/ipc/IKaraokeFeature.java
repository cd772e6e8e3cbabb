/*
 * Client side of a Binder interface with five remote calls for a feature service: isActive,
 * applyMode, getVersion, queryFeature and setFeatureTag. asInterface prefers a same-process
 * implementation found under the descriptor, otherwise wraps the binder in a proxy. Each proxy
 * method obtains two Parcels and writes the descriptor token and then its arguments. It then
 * transacts with a fixed code (isActive 1, applyMode 2, getVersion 3, queryFeature 4,
 * setFeatureTag 5) and checks the reply for a remote exception before reading any int result.
 * Finally it recycles both parcels in a finally block.
 */
package audioengine.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKaraokeFeature extends IInterface {

    abstract class KaraokeFeatureStub extends Binder implements IKaraokeFeature {

        public static IKaraokeFeature asInterface(IBinder iBinder) {
            // A null binder gives null, not a proxy.
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                if (iInterface != null && iInterface instanceof IKaraokeFeature) {
                    return (IKaraokeFeature) iInterface;
                } else {
                    return new KaraokeFeatureStub.KaraokeFeatureProxy(iBinder);
                }
            }
        }

        public static class KaraokeFeatureProxy implements IKaraokeFeature{

            public IBinder remote;

            public KaraokeFeatureProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public int applyMode(boolean b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Parcels carry the boolean as an int, 1 for true and 0 for false.
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(2, data, reply, 0);
                    // The exception header must be read before the result, because it precedes the
                    // result in the reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryFeature(String s, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // The string is written before the int, and the remote side must read them in
                    // that order.
                    data.writeString(s);
                    data.writeInt(i);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Only the token is sent; the call takes no arguments.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, not just 1.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void setFeatureTag(String s) throws RemoteException {
                // Even with no return value, the reply is still obtained so a remote exception can
                // be rethrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    data.writeString(s);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int applyMode(boolean enable) throws RemoteException;

    int queryFeature(String name, int value) throws RemoteException;

    int getVersion() throws RemoteException;

    boolean isActive() throws RemoteException;

    void setFeatureTag(String tag) throws RemoteException;

}
