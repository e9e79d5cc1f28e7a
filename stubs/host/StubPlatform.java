/*
 * Serves strings from its map, reports the settable networkAvailable flag and acts as its own
 * Device.
 */
package host;

import com.helpshift.common.platform.Device;
import com.helpshift.common.platform.Network;
import com.helpshift.common.platform.Platform;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the phone platform: its strings, its network state, and the stub support server. */
public class StubPlatform implements Platform, Device {
    public final Map<String, String> strings = new HashMap<>();
    public boolean networkAvailable = true;
    public final StubServer server = new StubServer();

    @Override
    public String getString(String key) {
        return strings.get(key);
    }

    @Override
    public Device getDevice() {
        return this;
    }

    @Override
    public Network getNetwork() {
        return server;
    }

    @Override
    public boolean isNetworkAvailable() {
        return networkAvailable;
    }
}
