// Stand-in for com.onesignal:OneSignal 5's IUserManager (an interface there; a class here, as only
// OneSignal.getUser() makes one). Keeps the emails and tags in memory.
package com.onesignal.user;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Emails and tags are kept in memory only; OneSignal's user manager sends them to its servers.
 */
public class IUserManager {
    private final Set<String> emails = new LinkedHashSet<>();
    private final Map<String, String> tags = new HashMap<>();

    public synchronized void addEmail(String email) {
        if (email != null && !email.isEmpty()) {
            emails.add(email);
        }
    }

    public synchronized void removeEmail(String email) {
        emails.remove(email);
    }

    public synchronized void addTag(String key, String value) {
        if (key != null) {
            tags.put(key, value);
        }
    }

    public synchronized void removeTag(String key) {
        tags.remove(key);
    }

    public synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    /** The emails added so far (not in the real API; for tests). */
    public synchronized Set<String> getEmails() {
        return new LinkedHashSet<>(emails);
    }
}
