package standin;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Plugs the charger stand-in in under Robolectric: RxBleClient.create hands out a ChargerBleClient,
 * on a phone whose Bluetooth is on (Robolectric's adapter starts off; a test may turn it off).
 * Declared in robolectric.properties, so every Robolectric test and the start get it.
 */
@Implements(RxBleClient.class)
public class ShadowRxBleClient {

    @Implementation
    protected static RxBleClient create(Context context) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        return new ChargerBleClient(context);
    }
}
