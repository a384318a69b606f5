// Stand-in for the app's backend: one API method, registered by name on ApiServer.
package standin;

import com.google.gson.JsonObject;

/** Answers one method: gets the request's parsed fields, returns the reply's data (a JsonElement, any Gson-serialisable object, or null for {}). */
public interface Method {
    Object call(JsonObject fields) throws ApiError;
}
