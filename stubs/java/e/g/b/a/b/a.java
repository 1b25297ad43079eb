/*
 * Stand-in for the OPPO push SDK's callback: b(code, registration id) answers a registration; the
 * other calls (unregister, push time, push and notification status) are never made by the stand-in.
 */
package e.g.b.a.b;

public interface a {

    void b(int responseCode, String registerId);

    void a(int responseCode);

    void a(int responseCode, String pushTime);

    void a(int responseCode, int status);

    void b(int responseCode, int status);
}
