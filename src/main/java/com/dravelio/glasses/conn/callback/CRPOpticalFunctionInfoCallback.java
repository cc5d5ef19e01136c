/*
 * Callback that receives one OpticalFunctionInfo describing the optical functions' state.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.OpticalFunctionInfo;

public interface CRPOpticalFunctionInfoCallback {
    void onOpticalFunctionInfoState(OpticalFunctionInfo info);
}
