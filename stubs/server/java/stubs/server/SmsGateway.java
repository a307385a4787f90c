// Stand-in for the SMS gateway: prints each PIN message and keeps the last PIN sent to each phone.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsGateway {
    private static final Map<String, String> LAST_PIN = new ConcurrentHashMap<>();

    private SmsGateway() {
    }

    public static void sendPin(String phone, String pin) {
        LAST_PIN.put(phone, pin);
        System.out.println("[SMS to " + phone + "] Your PIN is " + pin);
    }

    /** The last PIN sent to this phone, or null. */
    public static String lastPin(String phone) {
        return LAST_PIN.get(phone);
    }
}
