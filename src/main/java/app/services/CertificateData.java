package app.services;

import android.os.Parcel;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import app.binder.BinderStub;
import app.common.Checks;
import app.common.ICertificateData;
import app.parcel.ParcelHelper;
import app.wrapper.IObjectWrapper;
import app.wrapper.ObjectWrapper;

public abstract class CertificateData
extends BinderStub
implements ICertificateData {
    public static final int DEFAULT_VALUE;
    public final int hash;

    static {
        DEFAULT_VALUE = 0;
    }

    public CertificateData(byte[] bytes) {
        super("com.google.android.gms.common.internal.ICertData");
        // the hash is taken over a 25-byte prefix
        Checks.checkArgument(bytes.length == 25);
        this.hash = Arrays.hashCode(bytes);
    }

    public static byte[] getIso88591Bytes(String text) {
        try {
            return text.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new AssertionError(unsupportedEncodingException);
        }
    }

    public abstract byte[] getBytes();

    @Override
    public final int getHash() {
        return this.hash;
    }

    @Override
    public final IObjectWrapper getWrapper() {
        byte[] bytes = this.getBytes();
        return new ObjectWrapper(bytes);
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            reply.writeNoException();
            reply.writeInt(this.hash);
            return true;
        }
        IObjectWrapper wrapper = this.getWrapper();
        reply.writeNoException();
        ParcelHelper.writeWrapper(reply, wrapper);
        return true;
    }

    @Override
    public final boolean equals(Object object) {
        if (object != null && object instanceof ICertificateData) {
            try {
                ICertificateData iCertificateData = (ICertificateData)object;
                if (iCertificateData.getHash() != this.hash) {
                    return false;
                }
                IObjectWrapper wrapper = iCertificateData.getWrapper();
                if (wrapper == null) {
                    return false;
                }
                byte[] otherBytes = (byte[])ObjectWrapper.unwrap(wrapper);
                byte[] ownBytes = this.getBytes();
                boolean same = Arrays.equals(ownBytes, otherBytes);
                return same;
            }
            catch (RemoteException remoteException) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
