// Stand-in for the ad SDK (net.talterel.sdk): raised when the SDK may not start.
package net.talterel.sdk.exception;

public class AdcSecurityException extends Exception {
}
