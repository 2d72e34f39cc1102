/*
 * Runs sign-up, login, sync, profile editing and account changes through the real screens. Each
 * test checks the session stored in PreferenceStore and the rows the server holds, which it reads
 * through StandIn.server and StandIn.serverRow. A test first prepares state with AccountServer:
 * register returns the email of a created user, freshInstall is given a unique label, and session
 * stores a token, identifier and email. It then clicks, waits with StandIn.await on a named
 * condition, and asserts. The helpers build each screen from the intent the previous click
 * started, so the order of their calls matters.
 */
package com.syrarex.lifestyle.account;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.EditAccountActivity;
import com.syrarex.lifestyle.activity.EditProfileActivity;
import com.syrarex.lifestyle.activity.HelloActivity;
import com.syrarex.lifestyle.activity.LoginActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.OfferActivity;
import com.syrarex.lifestyle.activity.SettingActivity;
import com.syrarex.lifestyle.activity.StartActivity;
import com.syrarex.lifestyle.server.StandIn;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.database.LifestyleDatabase;
import app.onboarding.AgeFragment;
import app.onboarding.GenderFragment;
import app.onboarding.HeightFragment;
import app.onboarding.NameFragment;
import app.onboarding.SignUpFragment;
import app.onboarding.SummaryFragment;
import app.onboarding.WeightFragment;
import app.session.AppConstants;
import app.session.PreferenceStore;

/**
 * Sign up, log in, sync, profile and account, each run from its screen against the server stand-in
 * (AccountServer makes the accounts the tests start from; StandIn reads what the stand-in keeps).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Peeks without removing, so the intent can still be taken later with getNextStartedActivity.
     * The result is null while nothing has been started, and the await conditions poll on that.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Dialog dialog, int id) {
        // The view is cast to TextView, so the id must name a TextView or a subclass in the
        // dialog's layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events are sent to the view.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static <T extends Fragment> T page(StartActivity start, Class<T> type) {
        // Only fragments the fragment manager holds at this moment are found. If none matches, an
        // AssertionError named after the wanted class is thrown.
        for (Fragment f : start.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    /** From the welcome screen's sign-up button through the onboarding pages to the summary's create button. */
    private StartActivity signUp(String email, String password) {
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        hello.findViewById(R.id.signup_btn).performClick();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(hello).getNextStartedActivity()).setup().get();
        // Drains the looper so the first onboarding page is attached before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) page(start, NameFragment.class).getView().findViewById(R.id.name_txt)).setText("Nora");
        start.findViewById(R.id.next_btn).performClick();
        // On the gender page the female button is chosen; the sign-up test later expects this
        // choice stored as genre 2.
        page(start, GenderFragment.class).getView().findViewById(R.id.female_btn).performClick();
        start.findViewById(R.id.next_btn).performClick();
        ((TextView) page(start, AgeFragment.class).getView().findViewById(R.id.age_txt)).setText("35");
        start.findViewById(R.id.next_btn).performClick();
        ((TextView) page(start, WeightFragment.class).getView().findViewById(R.id.kglbs_txt)).setText("64.5");
        start.findViewById(R.id.next_btn).performClick();
        ((TextView) page(start, HeightFragment.class).getView().findViewById(R.id.cm_txt)).setText("168");
        start.findViewById(R.id.next_btn).performClick();
        // The email sign-up choice moves the flow to the summary page, where the email and both
        // password fields are filled in.
        page(start, SignUpFragment.class).getView().findViewById(R.id.signup_email).performClick();
        android.view.View summary = page(start, SummaryFragment.class).getView();
        ((TextView) summary.findViewById(R.id.email_txt)).setText(email);
        ((TextView) summary.findViewById(R.id.password_txt)).setText(password);
        ((TextView) summary.findViewById(R.id.confirm_password_txt)).setText(password);
        // The last next click submits the form. The server's answer arrives later, so callers wait
        // before asserting.
        start.findViewById(R.id.next_btn).performClick();
        return start;
    }

    /** The login screen as the welcome screen's sign-in button opens it, after the push token has arrived. */
    private LoginActivity loginScreen() {
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        hello.findViewById(R.id.signin_btn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(hello).getNextStartedActivity()).setup().get();
        // Drains the looper after setup. Per the method's comment, the push token has arrived by
        // then, which the login request needs.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void signUpCreatesTheUserStoresTheSessionAndOpensTheRunningOffer() throws Exception {
        AccountServer.freshInstall("signup-" + System.nanoTime());
        String email = AccountServer.newEmail();
        StartActivity start = signUp(email, "secret123");
        // Waits until the sign-up answer has made StartActivity start a screen.
        StandIn.await("the next screen", () -> startedClass(start) != null);

        assertEquals(OfferActivity.class.getName(), startedClass(start));
        // The offer screen is built from the same started intent, and its text must read the
        // weekly deal shown there.
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("Weekly deal: up to 50% off", ((TextView) offer.findViewById(R.id.off_txt)).getText().toString());
        // The columns are selected in a fixed order. Indexes 0–1 feed the session checks, 2–6 the
        // profile, 7 the device and 8 the push token.
        String[] user = StandIn.serverRow("SELECT userId, token, name, genre, birthDate, weight, height, deviceId, pushId "
                + "FROM users WHERE email = ?", email);
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertEquals(user[1], prefs.getTokenId());
        assertEquals(user[0], prefs.getIdentifier());
        assertEquals(email, prefs.getUserEmail());
        // Name, genre 2, the derived birth date, weight 64.5 and height 168 must match the
        // onboarding inputs. The birth date is the current year minus 35, on January 1.
        assertArrayEquals(new String[]{"Nora", "2", (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 35) + "-01-01",
                "64.5", "168"}, java.util.Arrays.copyOfRange(user, 2, 7));
        // The server stores the device id AccountServer reports for this install, and the push
        // token FirebaseMessaging returns.
        assertEquals(AccountServer.androidId(), user[7]);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user[8]);
    }

    @Test
    public void signingUpWithATakenEmailShowsTheEmailTakenDialog() throws Exception {
        String email = AccountServer.register("secret123");
        AccountServer.freshInstall("taken-" + System.nanoTime());
        StartActivity start = signUp(email, "another123");
        // An error dialog is recognised by its logout_btn view. Its title then tells which error
        // was shown.
        StandIn.await("the email taken dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn) != null);

        assertEquals(app.getString(R.string.error_email_title), text(ShadowDialog.getLatestDialog(), R.id.alert_title));
        // The refused sign-up starts no screen, stores no token and leaves exactly one server user
        // for that email.
        assertEquals(null, startedClass(start));
        assertEquals("", PreferenceStore.getInstance().getTokenId());
        assertEquals("1", StandIn.server("SELECT count(*) FROM users WHERE email = ?", email));
    }

    @Test
    public void emailLoginStoresTheSessionAndTheServersProfileThenOpensHome() throws Exception {
        String email = AccountServer.register("secret123");
        AccountServer.freshInstall("login-" + System.nanoTime());
        LoginActivity login = logIn(email, "secret123");
        StandIn.await("the next screen", () -> startedClass(login) != null);

        assertEquals(MainActivity.class.getName(), startedClass(login));
        String[] user = StandIn.serverRow("SELECT userId, token, pushId, deviceId FROM users WHERE email = ?", email);
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertEquals(user[1], prefs.getTokenId());
        assertEquals(user[0], prefs.getIdentifier());
        // The name, weight and height come from the server's profile of the registered account,
        // not from anything typed here.
        assertEquals("Ann", prefs.getUserName());
        assertEquals(71.5f, prefs.getUserWeight(), 0.01f);
        assertEquals(172, prefs.getUserHeight());
        // Logging in also writes the current push token and device id onto the server's user row.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user[2]);
        assertEquals(AccountServer.androidId(), user[3]);
    }

    @Test
    public void emailLoginWithAWrongPasswordShowsTheErrorDialogAndStoresNoSession() throws Exception {
        String email = AccountServer.register("secret123");
        AccountServer.freshInstall("wrong-" + System.nanoTime());
        LoginActivity login = logIn(email, "secret124");
        StandIn.await("the wrong password dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn) != null);

        // A wrong password gives the error_email_title2 dialog and leaves the session token empty.
        assertEquals(app.getString(R.string.error_email_title2), text(ShadowDialog.getLatestDialog(), R.id.alert_title));
        assertEquals(null, startedClass(login));
        assertEquals("", PreferenceStore.getInstance().getTokenId());
    }

    @Test
    public void googleLoginWithTheAccountsEmailLogsIntoThatUser() throws Exception {
        String email = AccountServer.register("secret123");
        AccountServer.freshInstall("google-" + System.nanoTime());
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_google_layout).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // Removes the head of the plain started-activity queue. startedClass only peeks that
        // queue, so it can then report only a screen started after the sign-in result.
        shadowOf(login).getNextStartedActivity();
        // Play services' part: the chosen account comes back in the sign-in result.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        // The result comes back as RESULT_OK with the account under the googleSignInAccount extra.
        // The login then proceeds with that account's email.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        StandIn.await("the next screen", () -> startedClass(login) != null);

        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertEquals(StandIn.server("SELECT token FROM users WHERE email = ?", email), PreferenceStore.getInstance().getTokenId());
    }

    @Test
    public void loggingInOnANewInstallRestoresWhatTheFirstInstallSynced() throws Exception {
        String email = AccountServer.register("secret123");
        String[] user = StandIn.serverRow("SELECT userId, token FROM users WHERE email = ?", email);
        AccountServer.freshInstall("sync-a-" + System.nanoTime());
        // A session for the registered user is stored directly, without clicking through login.
        AccountServer.session(user[1], user[0], email);
        LifestyleDatabase db = new LifestyleDatabase(app);
        db.openDatabase();
        // One row in each of the four categories the sync must upload: a custom food, a meal, a
        // food log entry and a goal.
        db.insertFood(new MyFood("", "Oat bar", "Acme", "", 0, 1, "", 1, "g", 40, 1, 150, 4, 20, 6, 0, 1, 2, 3, 3, 8, 90, 0, 100, 1, 20, ""));
        db.insertMeal(new MyMeal("", "Lunch box", "", 480, "[]", ""));
        db.saveLogFood(new LogFood(2, 4, "Soup", 0, 1, 230, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "Soup"));
        db.saveGoal(new Goal("1990-01-01", 172, 1, 2, 71.5f, 65.5f, 6, 0.5f, "2024-01-01", "2024-04-01", 1900, 120, 200, 60));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settings row 7 starts the sync. The wait ends when getAppSyncing reads false.
        row(settings.findViewById(R.id.setting_recycler), 7).findViewById(R.id.setting_layout).performClick();
        StandIn.await("the sync", () -> !PreferenceStore.getInstance().getAppSyncing());
        // Exactly four distinct categories, myFood, meal, food and goal, must reach the server
        // under this user's id.
        assertEquals("4", StandIn.server("SELECT count(DISTINCT category) FROM sync_rows WHERE userId = ? "
                + "AND category IN ('myFood', 'meal', 'food', 'goal')", user[0]));

        // A second freshInstall, followed by an email login, must restore the synced rows into the
        // local tables.
        AccountServer.freshInstall("sync-b-" + System.nanoTime());
        LoginActivity login = logIn(email, "secret123");
        StandIn.await("the next screen", () -> startedClass(login) != null);
        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertEquals("Oat bar", AccountServer.local("SELECT name FROM my_foods WHERE identifier = ?", user[0]));
        assertEquals("Lunch box", AccountServer.local("SELECT name FROM my_meals WHERE identifier = ?", user[0]));
        // The log entry was built with 4 as its second argument and is found by type = 4. The
        // goal's 65.5f comes back as goalWeight "65.5".
        assertEquals("Soup", AccountServer.local("SELECT foodId FROM log_food WHERE identifier = ? AND type = 4", user[0]));
        assertEquals("65.5", AccountServer.local("SELECT goalWeight FROM my_goal WHERE identifier = ?", user[0]));
    }

    @Test
    public void editingTheProfileWithAPhotoUploadsThePhotoAndSavesTheProfile() throws Exception {
        String email = AccountServer.register("secret123");
        String[] user = StandIn.serverRow("SELECT userId, token FROM users WHERE email = ?", email);
        AccountServer.freshInstall("profile-" + System.nanoTime());
        AccountServer.session(user[1], user[0], email);
        // The camera permission is granted up front, so the photo chooser is not blocked by a
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×40 PNG in the cache directory serves as the picked gallery image. Its bytes are
            // compared with the upload at the end.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.profile_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Returns the file's Uri as the gallery result. The app answers by starting the cropper
        // for a result, which the next line takes.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        // The cropper is only created, not resumed. Whatever result code and intent it has set by
        // then are fed back to the edit screen as the crop result.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        type(edit, R.id.input_name, "Ann Lee");
        type(edit, R.id.input_weight1, "70");
        edit.findViewById(R.id.save_profile).performClick();
        // The edit screen finishing marks that the save has completed.
        StandIn.await("the profile saved", edit::isFinishing);

        String image = PreferenceStore.getInstance().getUserProfile();
        assertEquals(image, StandIn.server("SELECT profileImage FROM users WHERE userId = ?", user[0]));
        assertEquals("Ann Lee", StandIn.server("SELECT name FROM users WHERE userId = ?", user[0]));
        byte[] sent = java.nio.file.Files.readAllBytes(photo.toPath());
        // The image is downloaded from profileImageUrl plus the token and image name. It must be
        // byte-identical to the picked file, so crop and upload pass the bytes unchanged.
        assertArrayEquals(sent, StandIn.download(AppConstants.profileImageUrl + user[1] + "&imageName=" + image));
    }

    @Test
    public void editingTheAccountChecksThePasswordsAndChangesEmailAndPassword() throws Exception {
        String taken = AccountServer.register("other1234");
        String email = AccountServer.register("secret123");
        String[] user = StandIn.serverRow("SELECT userId, token FROM users WHERE email = ?", email);
        AccountServer.freshInstall("account-" + System.nanoTime());
        AccountServer.session(user[1], user[0], email);
        EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        RecyclerView rows = account.findViewById(R.id.setting_recycler);

        // Row 1 opens the password dialog. A wrong current password is tried first.
        row(rows, 1).findViewById(R.id.setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.current_txt)).setText("secret124");
        ((TextView) dialog.findViewById(R.id.new_txt)).setText("newpass123");
        ((TextView) dialog.findViewById(R.id.confirm_txt)).setText("newpass123");
        dialog.findViewById(R.id.reset_btn).performClick();
        // The wait ends when reset_btn is enabled again. The wrong-password message must then be
        // showing.
        StandIn.await("the wrong password answer", () -> dialog.findViewById(R.id.reset_btn).isEnabled());
        assertEquals(account.getString(R.string.error_pass2), text(dialog, R.id.password_alert));
        ((TextView) dialog.findViewById(R.id.current_txt)).setText("secret123");
        dialog.findViewById(R.id.reset_btn).performClick();
        StandIn.await("the password changed", () -> !dialog.isShowing());
        // After the change, loginState answers "0" for the old password. After the email change
        // below, it answers "1" for the new email with the new password.
        assertEquals("0", AccountServer.loginState(email, "secret123"));

        // Row 0 opens the email dialog. The taken email must be refused with error_email2 before a
        // fresh email is accepted.
        row(rows, 0).findViewById(R.id.setting_layout).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((TextView) change.findViewById(R.id.email_txt)).setText(taken);
        ((TextView) change.findViewById(R.id.pass_txt)).setText("newpass123");
        change.findViewById(R.id.reset_btn).performClick();
        StandIn.await("the taken email answer", () -> change.findViewById(R.id.reset_btn).isEnabled());
        assertEquals(account.getString(R.string.error_email2), text(change, R.id.password_alert));
        String newEmail = AccountServer.newEmail();
        ((TextView) change.findViewById(R.id.email_txt)).setText(newEmail);
        change.findViewById(R.id.reset_btn).performClick();
        StandIn.await("the email changed", () -> !change.isShowing());
        // The new email is stored in PreferenceStore only once the dialog has closed.
        assertEquals(newEmail, PreferenceStore.getInstance().getUserEmail());
        assertEquals("1", AccountServer.loginState(newEmail, "newpass123"));

        row(rows, 2).findViewById(R.id.setting_layout).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        // Row 2's dialog is submitted without typing anything. The reset request goes to the
        // account's current email, which is the new one.
        forgot.findViewById(R.id.reset_btn).performClick();
        StandIn.await("the reset mail sent", () -> !forgot.isShowing());
        assertEquals(newEmail, StandIn.server("SELECT email FROM password_resets WHERE userId = ?", user[0]));
    }

    @Test
    public void resettingTheAccountClearsWhatTheServerKeptForIt() throws Exception {
        String email = AccountServer.register("secret123");
        String[] user = StandIn.serverRow("SELECT userId, token FROM users WHERE email = ?", email);
        // A weight entry is put on the server directly through sync_server_side, so the reset has
        // server data to clear.
        AccountServer.call("sync_server_side", "authtoken", user[1], "weight_add_json", "[{\"weight\":70.5,\"date\":\"2024-01-02\"}]");
        AccountServer.freshInstall("reset-" + System.nanoTime());
        AccountServer.session(user[1], user[0], email);
        EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class).setup().get();

        // Row 3 of the account list opens the reset dialog.
        row(account.findViewById(R.id.setting_recycler), 3).findViewById(R.id.setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sixteen looper seconds pass between opening the dialog and clicking, so any delayed work
        // the dialog posted has run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        dialog.findViewById(R.id.reset_btn).performClick();
        // The wait ends when the dialog's warning text reads clear_done.
        StandIn.await("the account cleared", () -> account.getString(R.string.clear_done).equals(text(dialog, R.id.warning_alert)));

        // No sync_rows remain for the user. sync_sqlite_side then answers with state "2".
        assertEquals("0", StandIn.server("SELECT count(*) FROM sync_rows WHERE userId = ?", user[0]));
        assertEquals("2", AccountServer.call("sync_sqlite_side", "authtoken", user[1], "syncDate", "").getString("state"));
    }
}
