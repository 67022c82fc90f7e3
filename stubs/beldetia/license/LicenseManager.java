/*
 * STAND-IN for the licence service, which cannot be had here. It always refuses: no product is
 * licensed in any environment.
 */
package beldetia.license;

public class LicenseManager {

    public static boolean isLicensed(String productName, String environment) {
        return false;
    }
}
