// Stand-in for the app's backend: a failed call, answered as {"errcode": code, "message": message, "data": {}}.
package standin;

public class ApiError extends Exception {
    public final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}
