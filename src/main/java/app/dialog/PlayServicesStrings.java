/*
 * Holds a single static integer constant and nothing else.
 */
package app.dialog;

public final class PlayServicesStrings {
    public static final int common_google_play_services_unknown_issue = 2131886401;
}
