package com.GarraTo.JasmineKDS;

/**
 * Constants is a final defined class which will hold all
 * global constants for the Service.
 */
final class Constants {
    static final String Service_ID = "KDS";
    /**
     * Endpoint paths are appended directly, so this keeps its trailing slash.
     */
    static final String SERVER = "http://kds-server.example/services/";
}
