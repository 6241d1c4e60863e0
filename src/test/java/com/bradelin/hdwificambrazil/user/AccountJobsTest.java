/*
 * Drives the app's account screens under Robolectric the way a user would, against an
 * AccountServer started before each test and closed after it. Each test builds an activity, types
 * into its fields, clicks, then waits for either a toast or the next started activity. When a
 * screen starts another, the test builds that one from the recorded Intent, because Robolectric
 * records launches rather than performing them. The helpers poll by sleeping and draining the main
 * looper, so the app's server replies are given time to arrive and be handled.
 */
package com.bradelin.hdwificambrazil.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.ServerConfig;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.account.AccountServer;

/** The account jobs from the screens, as a user runs them, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and the app is pointed at that server's URL before any
        // screen is built.
        server = AccountServer.start(0);
        ServerConfig.SERVER_URL = server.getUrl();
        ToastUtil.cancelToast(); // its static Toast would belong to an earlier test's Application
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls up to 200 times at 25 ms, roughly 5 s plus looper work, then fails the test if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that already holds returns
        // without waiting.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling the main looper runs callbacks the app posted from its network work, which
            // would otherwise never run in a paused-looper test.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(int resId) throws InterruptedException {
        // Compares against the resolved string, so it only passes if the latest toast is exactly
        // that resource's text.
        String text = HdwificambrazilApplication.Instance().getString(resId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view that shows the text of resId (buttons wired by android:onClick have no id). */
    private static void click(Activity a, int resId) {
        ArrayList<View> found = new ArrayList<>();
        // Matches every view in the window that shows the string, since these buttons have no id
        // to look up.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(resId), View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view shows the text and clicks the first if several do.
        found.get(0).performClick();
    }

    /**
     * Waits because the start may happen only after a server reply; getNextStartedActivity then
     * removes the Intent from the queue.
     */
    private static Intent next(Activity a) throws InterruptedException {
        ShadowActivity shadow = shadowOf(a);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * Returns the login screen so callers can inspect what it started or didn't.
     */
    private LogingActivity logIn(String account, String password) {
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        type(login, R.id.login_phone, account);
        type(login, R.id.login_password, password);
        click(login, R.string.login_submit);
        return login;
    }

    private MainActivity logInToMain(String account, String password) throws InterruptedException {
        LogingActivity login = logIn(account, password);
        // Builds MainActivity from the Intent the login screen started, which only appears after
        // the server accepts the credentials.
        return Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
    }

    @Test
    public void logInShowsAccountInDrawerThenFooterLogsOut() throws Exception {
        server.addAccount("ann@example.com", "pw1");
        MainActivity main = logInToMain("ann@example.com", "pw1");
        assertNotEquals("pw1", SPUtil.get("password", "")); // not kept as typed
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertEquals("ann@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_navigation_title)).getText().toString());

        main.findViewById(R.id.footer_item_out).performClick();
        assertNull(HdwificambrazilApplication.Instance().getUserModel());
        // The footer sends the user back to LogingActivity and finishes main as well as clearing
        // the user model.
        assertEquals(LogingActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logInRefusedOnWrongPasswordAndEmptyField() throws Exception {
        server.addAccount("bob@example.com", "pw1");
        logIn("bob@example.com", "nope");
        waitForToast(R.string.login_fail);
        logIn("bob@example.com", "");
        waitForToast(R.string.inputpassword);
        // An account of a single space is refused as a missing email.
        LogingActivity login = logIn(" ", "pw1");
        waitForToast(R.string.input_email);
        // Only the last login screen's shadow is checked here, and it started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(HdwificambrazilApplication.Instance().getUserModel());
    }

    @Test
    public void registerByEmailThenLogInWithAnyCharactersInThePassword() throws Exception {
        RegisteredActivity registered = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        // Idling lets the screen finish any work it posted during setup before the field is typed
        // into.
        shadowOf(Looper.getMainLooper()).idle();
        type(registered, R.id.registered_modile, "cat@example.com");
        registered.findViewById(R.id.btn_registered).performClick();
        Intent codeScreen = next(registered);
        EmailRegisteredActivity email = Robolectric.buildActivity(EmailRegisteredActivity.class, codeScreen).setup().get();
        // The verification code is read from the server for that address instead of being received
        // by email.
        type(email, R.id.registered_verification_code, server.codeFor("cat@example.com"));
        type(email, R.id.registered_password, "Sal#1 2&3+4");
        type(email, R.id.registered_again_password, "Sal#1 2&3+4");
        email.findViewById(R.id.btn_email).performClick();
        waitFor(email::isFinishing);
        // Robolectric does not pass results between separately built activities, so the email
        // screen's result code is handed back by hand, which lets the register screen finish.
        shadowOf(registered).receiveResult(codeScreen, shadowOf(email).getResultCode(), null);
        assertTrue(registered.isFinishing());

        // Differs from the registered password only by a space where the plus was, so it must be
        // refused for the characters to count as kept exactly.
        logIn("cat@example.com", "Sal#1 2&3 4");
        waitForToast(R.string.login_fail);
        LogingActivity login = logIn("cat@example.com", "Sal#1 2&3+4");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void registerByPhoneRefusesPasswordsThatDiffer() throws Exception {
        // Starts the wizard directly with a phone extra rather than going through the register
        // screen.
        Intent intent = new Intent(HdwificambrazilApplication.Instance(), RegistrationWizardActivity.class).putExtra("phone", "5550100");
        RegistrationWizardActivity wizard = Robolectric.buildActivity(RegistrationWizardActivity.class, intent).setup().get();
        type(wizard, R.id.registered_password, "pw1");
        type(wizard, R.id.registered_again_password, "pw2");
        click(wizard, R.string.registered_submit);
        waitForToast(R.string.pwd_inconsistence);
    }

    @Test
    public void changedPasswordRefusesTheOldOne() throws Exception {
        server.addAccount("dan@example.com", "old1");
        MainActivity main = logInToMain("dan@example.com", "old1");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // Runs what the header click posted before the update-password view is looked up in main.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.account_management_update_password).performClick();
        UpadatePasswordActivity update = Robolectric.buildActivity(UpadatePasswordActivity.class, next(main)).setup().get();
        type(update, R.id.registered_old_password, "old1");
        type(update, R.id.registered_new_password, "new1");
        type(update, R.id.registered_again_new_password, "new1");
        click(update, R.string.update_password_confirm);
        // A successful change sends the user to the login screen and also finishes main.
        assertEquals(LogingActivity.class.getName(), next(update).getComponent().getClassName());
        assertTrue(main.isFinishing());

        logIn("dan@example.com", "old1");
        waitForToast(R.string.login_fail);
        LogingActivity login = logIn("dan@example.com", "new1");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }
}
