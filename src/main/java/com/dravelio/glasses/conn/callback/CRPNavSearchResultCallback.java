/*
 * Callback that is handed one NavSearchResult when a search answers.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NavSearchResult;

public interface CRPNavSearchResultCallback {
    void onNavSearchResult(NavSearchResult result);
}
