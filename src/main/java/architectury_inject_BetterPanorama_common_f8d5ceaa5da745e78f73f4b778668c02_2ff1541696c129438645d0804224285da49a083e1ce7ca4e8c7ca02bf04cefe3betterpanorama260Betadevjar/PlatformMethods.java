/*
 * Reports which mod-loader platform this build targets; getCurrentTarget always returns the fixed
 * string "neoforge".
 */
package architectury_inject_BetterPanorama_common_f8d5ceaa5da745e78f73f4b778668c02_2ff1541696c129438645d0804224285da49a083e1ce7ca4e8c7ca02bf04cefe3betterpanorama260Betadevjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "neoforge";
    }
}
