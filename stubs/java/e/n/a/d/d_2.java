/*
 * Stand-in for the cloud-storage upload SDK's response info (the SDK and its storage can't be had).
 */
package e.n.a.d;

public final class d_2 {
    public final int statusCode;
    public final String error;

    public d_2(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** Whether the upload succeeded. */
    public boolean i() {
        return statusCode == 200;
    }
}
