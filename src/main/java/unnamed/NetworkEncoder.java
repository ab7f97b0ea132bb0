/*
 * Serialises network information for the Firebase encoders library by writing its network type and
 * mobile subtype under two fixed field names.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;

import java.io.IOException;

public final class NetworkEncoder implements ObjectEncoder {

    public static final NetworkEncoder INSTANCE = new NetworkEncoder();

    public static final FieldName networkTypeKey = FieldName.of("networkType");
    public static final FieldName mobileSubtypeKey = FieldName.of("mobileSubtype");

    @Override
    public final void encode(final Object o, final Object o2) throws IOException {
        // The object must also be a NetworkInfoData and the second argument a ValueWriter, or a
        // cast fails.
        final NetworkInfoHolder info = (NetworkInfoHolder)o;
        ((ValueWriter)o2).add(NetworkEncoder.networkTypeKey, ((NetworkInfoData)info).networkType);
        ((ValueWriter)o2).add(NetworkEncoder.mobileSubtypeKey, ((NetworkInfoData)info).mobileSubtype);
    }

}
