/*
 * Callback that is handed one NavFunctionConfig message when it is reported.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NavFunctionConfig;

public interface CRPNavFunctionConfigCallback {
    void onNavFunctionConfig(NavFunctionConfig config);
}
