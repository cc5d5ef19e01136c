/*
 * Stand-in for the pay-certification SDK's time store (storage.TimeStore): its preferences, where
 * the SDK keeps "time_valid". Nothing here writes that value.
 */
package storage;

import android.content.Context;

public class TimeStore {
    public final Object preferences;

    public TimeStore(Context context) {
        preferences = context.getSharedPreferences("pay_certification", Context.MODE_PRIVATE);
    }
}
