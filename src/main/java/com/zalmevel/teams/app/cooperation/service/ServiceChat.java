/*
 * Hand-written AIDL-style binder interface with a single call, getName. Stub is the server side:
 * it registers itself under DESCRIPTOR and decodes incoming transactions in onTransact. Proxy is
 * the client side: it marshals the call into a Parcel and sends it through transact. asInterface
 * chooses between the two, so callers in the same process get the Stub directly and other
 * processes get a Proxy. Proxy and Stub must write and read the interface token, the exception
 * marker and the string in the same order.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*** Android Interface Definition Language,
 接口定义语言 AIDL,定义在另外一个进程中可用的方法调用接口*/
public interface ServiceChat extends IInterface {
    // 自定义的函数,于onTransact处实现内容,标签1在Stub类第一个定义
    public String getName() throws RemoteException;
    abstract class Stub extends Binder implements ServiceChat {
        private static final String DESCRIPTOR = "com.zalmevel.teams.app.cooperation.service.ServiceChat";
        /**
         * FIRST_CALL_TRANSACTION is the lowest code for user calls; Proxy and Stub must agree on
         * this value.
         */
        static final int TRANSACTION_getName = (IBinder.FIRST_CALL_TRANSACTION+0);
        // Binder的构造函数
        public Stub() {
            // attachInterface lets queryLocalInterface return this object for DESCRIPTOR, which
            // asInterface relies on to skip the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /*** 将本地接口转化为aidl接口,并判断是否在同一进程中。
         参数&返回值:如果同一进程则返回该接口,否则返回一个Stub.Proxy(IBinder-接口自定义接口实现类)*/
        public static ServiceChat asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iinterface != null) && (iinterface instanceof ServiceChat))) {
                return ((ServiceChat) iinterface);
            }
            return new Proxy(binder);
        }

        /*** code-标签; data-输入数据; reply-返回的数据; flags-操作符。对于某些操作需要判断数据合法性以及操作权限,*/
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system query for the descriptor; answering it lets
                // a caller check which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getName: {
                    // enforceInterface checks the token the proxy wrote first and throws
                    // SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        @Override public IBinder asBinder() {
            return this;
        }
        private static class Proxy implements ServiceChat {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            public IBinder asBinder() {
                return remote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            /*** 通过transact调用远程Stub的onTransact,返回其getName()的结果*/
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_getName, data, reply, 0);
                    // readException rethrows any exception the stub reported in place of
                    // writeNoException, before the string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

}
