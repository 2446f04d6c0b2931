/*
 * Drives account flows through the app's own screens with Host and checks each outcome in two
 * places: the app's stored state, and the replacement server spoken to directly over HTTP. Each
 * test boots its own host, which starts a new server from its data file, so accounts made in one
 * test are not seen by another. The form helpers type into views found by id on the activity in
 * front and click its submit button. The HTTP helpers build each URL from the port of the server
 * the boot started.
 */
package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.activities.ActivityMain;
import com.talvaria.android.insurancebox.activities.ActivityPolicy;
import com.talvaria.android.insurancebox.activities.ActivityRegister;
import com.talvaria.android.vanguard.policy.PolicyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 3, 4, 5, 10 and logout (14): accounts through the app's screens against the server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountsTest {

    /**
     * The same credentials Host.registered uses, so the token and login checks here test the
     * account that registration created.
     */
    private static final String EMAIL = "alice@example.com", PASSWORD = "Passw0rd!";

    @Test
    public void registerCreatesTheAccountLinksThePolicyAndOpensMain() throws Exception {
        Host host = Host.boot().registered();
        assertTrue(host.screen() instanceof ActivityMain);
        assertEquals("TLV100001", PolicyUtils.getPolicyId(host.app));
        // A 200 from the password grant shows that the server holds the account with exactly this
        // password.
        assertEquals(200, token(host, EMAIL, PASSWORD));
    }

    @Test
    public void logOutFromTheMenuThenForgotPasswordAndLogIn() throws Exception {
        Host host = Host.boot().registered();
        // The bearer is taken before logout so the same token can be tried again afterwards and
        // expected to be refused with 401.
        String bearer = UserUtils.getActiveUser(host.app).getAccessToken();
        assertEquals(200, get(host, "/api/user/me", bearer));
        host.screen().findViewById(R.id.fragment_menu_logout).performClick();
        host.run(300);
        // The logout confirmation dialog is clicked by its button id after run(300) has given it
        // time to show.
        confirm();
        assertTrue(host.texts().toString(), host.waitFor(ActivityRegister.class, 30000));
        assertEquals(401, get(host, "/api/user/me", bearer));
        assertEquals(-1, UserUtils.getActiveUserId(host.app));

        // Lets the registration screen settle before its login link is tapped.
        host.run(300);
        host.tap("Already registered? Log in");
        Host.type(host.screen().findViewById(R.id.fragment_login_username), EMAIL);
        // The reset request uses the username typed just before.
        host.screen().findViewById(R.id.fragment_login_forgot_pwd).performClick();
        assertTrue(host.texts().toString(),
                host.until(() -> host.find("We have sent you an e-mail to reset your password.") != null, 30000));
        host.tap("OK");

        logIn(host, EMAIL, PASSWORD);
        assertTrue(host.texts().toString(), host.waitFor(ActivityMain.class, 30000));
        assertEquals("TLV100001", PolicyUtils.getPolicyId(host.app));
    }

    @Test
    public void registeringWithoutALinkLeadsToThePolicyScreenWhereLinkingOpensMain() {
        Host host = Host.boot();
        // Carol already holds this policy: the account is created, the policy is not linked. The
        // password holds a character outside Latin-1, which the token request must keep.
        host.register(EMAIL, "Pass€word1", "TLV100002", "2048");
        assertTrue(host.texts().toString(),
                host.until(() -> host.find("You are registered. Your policy is not linked yet.") != null, 30000));
        host.tap("OK");
        assertTrue(host.texts().toString(), host.waitFor(ActivityPolicy.class, 30000));
        // Autostart stays off while no policy is linked; the check at the linking step expects it
        // to be on.
        assertFalse(SettingsUtils.getUseAutostart(host.app));

        link(host, "TLV100003", "9090");
        assertTrue(host.texts().toString(), host.until(() -> host.find("Your policy is now linked.") != null, 30000));
        assertTrue(SettingsUtils.getUseAutostart(host.app));
        host.tap("OK");
        assertTrue(host.waitFor(ActivityMain.class, 30000));
        // Running on for a second checks that the main screen stays in front rather than handing
        // on to another screen.
        host.run(1000);
        assertTrue(host.screen() instanceof ActivityMain);
        assertEquals("TLV100003", PolicyUtils.getPolicyId(host.app));
    }

    @Test
    public void profileShowsTheAccountAndEditChangesPasswordAndDelinksDriverAndPolicy() throws Exception {
        Host host = Host.boot().registered();
        host.screen().findViewById(R.id.fragment_menu_profile).performClick();
        assertTrue(host.texts().toString(), host.until(() -> host.find("Ben Archer") != null, 30000));
        assertTrue(host.texts().contains(EMAIL));
        assertTrue(host.texts().contains("TLV100001"));

        host.tap("Edit");
        assertTrue(host.until(() -> host.find("Delink policy") != null, 10000));
        Activity a = host.screen();
        Host.type(a.findViewById(R.id.fragment_register_current_password), PASSWORD);
        Host.type(a.findViewById(R.id.fragment_register_new_password), "N3wPassw0rd");
        Host.type(a.findViewById(R.id.fragment_register_confirm_password), "N3wPassw0rd");
        host.tap("Save");
        // Polled inside until because the password change reaches the server while the device
        // runs; each poll makes one HTTP request.
        assertTrue(host.texts().toString(), host.until(() -> token(host, EMAIL, "N3wPassw0rd") == 200, 30000));
        assertEquals(400, token(host, EMAIL, PASSWORD));
        // The result is not asserted; tap below fails if no OK is found.
        host.until(() -> host.find("OK") != null, 10000);
        host.tap("OK");

        host.screen().findViewById(R.id.fragment_menu_profile).performClick();
        assertTrue(host.until(() -> host.find("Edit") != null, 10000));
        host.tap("Edit");
        assertTrue(host.until(() -> host.find("Delink") != null, 30000));
        host.tap("Delink");
        host.tap("Yes");
        assertTrue(host.until(() -> host.find("Ben Archer") == null, 30000));
        // After the driver is delinked, the app's stored drivers for the policy are empty.
        assertEquals(0, PolicyUtils.getNamedDriversForPolicy(host.app, "TLV100001").size());

        host.tap("Delink policy");
        host.tap("Yes");
        // A longer wait than elsewhere; delinking the policy ends on the policy screen.
        assertTrue(host.texts().toString(), host.waitFor(ActivityPolicy.class, 60000));
        assertFalse(PolicyUtils.isPolicyHolder(host.app));
    }

    @Test
    public void registrationFormRefusesAMismatchedEmailAndAnUnknownPolicy() {
        Host host = Host.boot();
        host.register(EMAIL, PASSWORD, "TLV999999", "4711");
        assertTrue(host.until(() -> host.find("The policy number or security number is not recognised.") != null, 30000));
        assertTrue(host.texts().contains("Registration failed"));
        host.tap("OK");
        // Only the confirmation e-mail changes; the other fields keep what register typed. The
        // second submit is therefore refused on the mismatch alone.
        Host.type(host.screen().findViewById(R.id.fragment_register_email_confirm), "alice@example.org");
        host.screen().findViewById(R.id.fragment_register_submit).performClick();
        host.run(300);
        // texts holds each TextView's text whole, so the expected message must carry its trailing
        // newline.
        assertTrue(host.texts().toString(), host.texts().contains("The e-mail addresses do not match.\n"));
        assertTrue(host.screen() instanceof ActivityRegister);
        assertEquals(-1, UserUtils.getActiveUserId(host.app));
    }

    @Test
    public void failedLoginForgotPasswordAndLinkShowTheirAlertsAndLogoutLeavesThePolicyScreen() {
        Host host = Host.boot();
        toLogin(host);
        // No account exists yet in this run, so the login is expected to fail.
        logIn(host, EMAIL, PASSWORD);
        assertTrue(host.until(() -> host.find("Login failed. Check your e-mail and password.") != null, 30000));
        host.tap("OK");
        host.screen().findViewById(R.id.fragment_login_forgot_pwd).performClick();
        assertTrue(host.until(() -> host.find("The password reset request failed.") != null, 30000));
        host.tap("OK");

        // An account from the server's data file that holds a policy, so login leads straight to
        // the main screen.
        logIn(host, "carol@example.com", "Secret123");
        assertTrue(host.waitFor(ActivityMain.class, 30000));
        host.screen().findViewById(R.id.fragment_menu_profile).performClick();
        assertTrue(host.until(() -> host.find("Edit") != null, 10000));
        host.tap("Edit");
        assertTrue(host.until(() -> host.find("Delink policy") != null, 10000));
        host.tap("Delink policy");
        host.tap("Yes");
        assertTrue(host.texts().toString(), host.waitFor(ActivityPolicy.class, 60000));

        link(host, "TLV100002", "1111");
        assertTrue(host.until(() -> host.find("The policy number or security number is not recognised.") != null, 30000));
        host.tap("OK");
        // The options menu is not opened; onOptionsItemSelected is called directly with a menu
        // item carrying the logout id.
        host.screen().onOptionsItemSelected(new RoboMenuItem(R.id.fragment_policy_logout_item));
        assertTrue(host.texts().toString(), host.waitFor(ActivityRegister.class, 30000));
        assertEquals(-1, UserUtils.getActiveUserId(host.app));
    }

    /**
     * Clicks the positive button of the most recently created dialog, found by id rather than by
     * its text.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.wdialogconfirm_positive).performClick();
    }

    /**
     * Repeats the first steps of Host.register up to the registration screen, then switches to the
     * login form.
     */
    private static void toLogin(Host host) {
        host.launch();
        assertTrue(host.until(() -> host.find("Agree") != null, 30000));
        host.tap("Agree");
        assertTrue(host.waitFor(ActivityRegister.class, 10000));
        host.run(300);
        host.tap("Already registered? Log in");
    }

    private static void logIn(Host host, String email, String password) {
        Activity a = host.screen();
        Host.type(a.findViewById(R.id.fragment_login_username), email);
        Host.type(a.findViewById(R.id.fragment_login_password), password);
        a.findViewById(R.id.fragment_login_submit).performClick();
    }

    private static void link(Host host, String policy, String security) {
        Activity a = host.screen();
        Host.type(a.findViewById(R.id.fragment_policy_box), policy);
        Host.type(a.findViewById(R.id.fragment_policy_security_number), security);
        a.findViewById(R.id.fragment_policy_submit).performClick();
    }

    /** The server's password grant, as a check of which password the account holds. */
    private static int token(Host host, String user, String password) {
        try {
            // Writing a body through getOutputStream makes HttpURLConnection send a POST. The form
            // body is encoded as UTF-8, so the € password reaches the server as its UTF-8 bytes.
            HttpURLConnection c = open(host, "/auth/token", null);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("grant_type=password&username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode returns 4xx codes such as 400 as numbers rather than throwing.
            // IOException becomes an unchecked AssertionError so that token can be called inside
            // the BooleanSupplier lambdas.
            return c.getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int get(Host host, String path, String bearer) throws Exception {
        // With no output set, the request goes as a plain GET and only its status is read.
        return open(host, path, bearer).getResponseCode();
    }

    private static HttpURLConnection open(Host host, String path, String bearer) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server().port() + path).openConnection();
        // With a null bearer no Authorization header is sent.
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        return c;
    }
}
