/*
 * Stand-in for the cloud-storage upload SDK's configuration, made by its builder b.
 */
package e.n.a.e;

public final class c_2 {
    /** Whether to upload over HTTPS; the stand-in stores into a local folder and never connects. */
    final boolean useHttps;

    private c_2(b builder) {
        this.useHttps = builder.useHttps;
    }

    public static class b {
        private boolean useHttps;

        public b a(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
