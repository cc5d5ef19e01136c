/*
 * Callback that receives the available route options as one NavRouteOptionList.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NavRouteOptionList;

public interface CRPNavRouteOptionCallback {
    void onNavRouteOption(NavRouteOptionList list);
}
