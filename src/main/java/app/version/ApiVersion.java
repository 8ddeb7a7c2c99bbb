package app.version;

public enum ApiVersion {
    LANGUAGE_VERSION,
    COMPILER_VERSION,
    API_VERSION;

    /**
     * Built from values(), so it follows the constants' declaration order.
     */
    private static final X0.a_2 entries = X0.b_2.a(values());
}
