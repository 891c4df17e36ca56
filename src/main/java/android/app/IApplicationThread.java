/*
 * Defines a Binder interface with three parts: a Stub that answers only the descriptor query and
 * hands every other code to Binder, a Proxy that wraps a remote IBinder, and a Default whose
 * binder is null. asInterface returns the local object when queryLocalInterface finds a matching
 * implementation, and otherwise wraps the binder in a new Proxy. The Proxy's static sDefaultImpl
 * is the state shared by setDefaultImpl and getDefaultImpl. Descriptor strings are produced at
 * runtime by nested StringDecoder.decodeXor calls.
 */
package android.app;

import app.text.StringDecoder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApplicationThread extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IApplicationThread {
        /**
         * Each inner decodeXor result is passed as the second argument of the next outer call;
         * asInterface and onTransact both use the resulting value.
         */
        private static final String DESCRIPTOR = (
                StringDecoder.decodeXor(new byte[]{}
                        ,StringDecoder.decodeXor(new byte[]{}
                                ,StringDecoder.decodeXor(new byte[]{}, "")
                        )
                )
        );

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this stub under a descriptor built by the same expression as DESCRIPTOR,
            // so queryLocalInterface can return it for an in-process caller.
            this.attachInterface(this, (
                    StringDecoder.decodeXor(new byte[]{}
                            ,StringDecoder.decodeXor(new byte[]{}
                                    ,StringDecoder.decodeXor(new byte[]{}, "")
                            )
                    )
            ));
        }

        /**
         * Cast an IBinder object into an android.app.IApplicationThread interface,
         * generating a proxy if needed.
         */
        public static IApplicationThread asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // The instanceof check rejects a local object registered under this descriptor that
            // does not implement this interface.
            IInterface iinterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iinterface != null) && (iinterface instanceof IApplicationThread))) {
                return ((IApplicationThread) iinterface);
            }
            // Each call that reaches this line creates a fresh Proxy; proxies are not cached.
            return new Proxy(obj);
        }

        /**
         * Retrieve the default implementation.
         */
        public static IApplicationThread getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        /**
         * Sets the default implementation. May only be set once.
         *
         * @param impl the implementation; ignored if null.
         * @return true if the implementation was set.
         * @throws IllegalStateException if a default implementation is already set.
         */
        public static boolean setDefaultImpl(IApplicationThread impl) {
            // Once the field is set, every later call throws, even one passing null; a null impl
            // before that returns false and leaves the field unset.
            if ((Proxy.sDefaultImpl != null)) {
                throw new IllegalStateException((StringDecoder.decodeXor(new byte[]{}
                        ,StringDecoder.decodeXor(new byte[]{}
                                ,StringDecoder.decodeXor(new byte[]{}, "")
                        )
                )));
            }
            else {
                if ((impl != null)) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel dataIn, Parcel dataOut, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only INTERFACE_TRANSACTION is handled here, by writing the descriptor into the
            // reply; every other code goes to Binder.onTransact.
            if ((code == INTERFACE_TRANSACTION)) {
                dataOut.writeString(descriptor);
                return true;
            }
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IApplicationThread {
            private IBinder mRemote;
            /**
             * Public and static, so all proxies share it, and code can assign it directly without
             * going through setDefaultImpl's once-only check.
             */
            public static IApplicationThread sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy itself.
                return this.mRemote;
            }

            /**
             * Recomputes the descriptor on every call with the same decodeXor expression used for
             * DESCRIPTOR, instead of reading that field.
             */
            public String getInterfaceDescriptor() {
                return (
              StringDecoder.decodeXor(new byte[]{}
                      ,StringDecoder.decodeXor(new byte[]{}
                              ,StringDecoder.decodeXor(new byte[]{}, "")
                      )
              )
                );
            }
        }
    }

    class Default implements IApplicationThread {

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
