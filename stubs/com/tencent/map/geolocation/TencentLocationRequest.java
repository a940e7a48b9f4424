// Stand-in for the Tencent location SDK's request (the SDK needs its servers and a key): one fix, no options.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
