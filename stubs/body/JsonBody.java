/*
 * Stand-in for the pay-certification SDK's JSON request body (body.JsonBody).
 */
package body;

public class JsonBody {
    public final String json;

    public JsonBody(String json) {
        this.json = json;
    }
}
