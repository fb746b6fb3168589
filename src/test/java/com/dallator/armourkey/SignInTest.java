package com.dallator.armourkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dallator.armourkey.activity.ForgetPasswordActivity;
import com.dallator.armourkey.activity.LoginActivity;
import com.dallator.armourkey.activity.MainActivity;
import com.dallator.armourkey.activity.OtpEditText;
import com.dallator.armourkey.activity.OtpSmsVerificationActivity;
import com.dallator.armourkey.activity.SetMpinActivity;
import com.dallator.armourkey.activity.SplashActivity;
import com.dallator.armourkey.activity.VerifyActivity;
import com.dallator.armourkey.util.SharedPrefs;

import lockserver.LockServer;
import lockserver.Store.Retailer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start, sign in, SMS code, MPIN, unlock, forgot password; then their checked mistakes. */
public class SignInTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Read anew on each call, so assertions see the account as the server holds it after the app's
     * requests.
     */
    private Retailer seed() {
        return LockServer.store.retailer("101");
    }

    /** The app's start: SplashActivity as the launcher opens it, followed to the screen it opens. */
    private static Activity launch() {
        // Follows SplashActivity to the screen it started, so the result is the first screen a
        // user sees.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void login(Activity login, String user, String password) {
        type(login, R.id.UserName, user);
        type(login, R.id.Password, password);
        click(login, R.id.Login);
    }

    /** The OTP screen once its get_otp_by_sms reply has arrived. */
    private static void awaitCode(Activity otp) {
        // VerifyOTP stays hidden until the code request returns, so waiting on it orders the test
        // after the server has stored the code.
        waitUntil(() -> otp.findViewById(R.id.VerifyOTP).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startOpensLoginWithoutSessionAndVerifyWithOne() {
        assertTrue(launch() instanceof LoginActivity);

        // With an account id and an MPIN saved, the start skips login and asks for the MPIN.
        SharedPrefs.setStringValue("AccountID", "101", ctx);
        SharedPrefs.setStringValue("MPIN", "2580", ctx);
        assertTrue(launch() instanceof VerifyActivity);
    }

    @Test
    public void signInSavesTheSessionAndOpensTheCodeScreen() {
        Activity login = launch();
        login(login, "retailer", "secret123");

        assertTrue(next(login) instanceof OtpSmsVerificationActivity);
        assertEquals("101", SharedPrefs.getStringValue("AccountID", ctx));
        // The saved token must be the one the server holds, or its session check would refuse
        // later calls.
        assertEquals(seed().auth_token, SharedPrefs.getStringValue("AuthToken", ctx));
        assertEquals("9876543210", SharedPrefs.getStringValue("RETAILER_NUMBER", ctx));
        assertEquals("Arjun Mehta", SharedPrefs.getStringValue("Fullname", ctx));
    }

    @Test
    public void theSmsCodeOpensSetMpinAndResendAsksAgain() {
        signIn();
        Activity otp = open(new Intent(ctx, OtpSmsVerificationActivity.class));
        awaitCode(otp);
        // The seeded number 9876543210 is shown masked down to its last four digits.
        assertEquals("******3210", text(otp, R.id.OTPNumber));

        // Emptying the codes means any code found after the click can only come from the resend
        // request.
        LockServer.store.smsCodes.clear();
        click(otp, R.id.ResendOTP);
        awaitCode(otp);
        String code = LockServer.store.smsCodes.get("101");
        assertNotNull(code);

        type(otp, R.id.EnterOTP, code);
        click(otp, R.id.VerifyOTP);
        assertTrue(next(otp) instanceof SetMpinActivity);
        // The code screen finishes as it opens SetMpinActivity.
        assertTrue(otp.isFinishing());
    }

    @Test
    public void setMpinOpensTheDashboardAndChangeMpinCloses() {
        signIn();
        Activity set = open(new Intent(ctx, SetMpinActivity.class));
        type(set, R.id.mpin, "2580");
        type(set, R.id.oev_view, "2580");
        click(set, R.id.mpin_button);

        Activity main = next(set);
        assertTrue(main instanceof MainActivity);
        assertEquals("Hello, Arjun Mehta", text(main, R.id.retailer_name));
        assertEquals("2580", SharedPrefs.getStringValue("MPIN", ctx));
        // The new MPIN is both saved locally and sent to the server.
        assertEquals("2580", seed().mpin);

        click(main, R.id.m_pin);
        Activity change = next(main);
        type(change, R.id.mpin, "1357");
        type(change, R.id.oev_view, "1357");
        click(change, R.id.mpin_button);
        waitUntil(change::isFinishing);
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals("1357", SharedPrefs.getStringValue("MPIN", ctx));
        assertEquals("1357", seed().mpin);
    }

    @Test
    public void theSavedMpinUnlocksTheDashboard() {
        signIn();
        // Lands on VerifyActivity because signIn() left a saved session.
        Activity verify = launch();
        // The test relies on 1234 being the MPIN signIn() saves.
        type(verify, R.id.oev_view, "1234");
        click(verify, R.id.mpin_button);
        assertTrue(next(verify) instanceof MainActivity);
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatSignsIn() {
        Activity login = launch();
        click(login, R.id.forgetPass);
        Activity forget = next(login);
        assertTrue(forget instanceof ForgetPasswordActivity);

        type(forget, R.id.UserName, "retailer");
        click(forget, R.id.Submit);
        waitUntil(() -> forget.findViewById(R.id.NewPassword).getVisibility() == View.VISIBLE);
        // The masked phone and the masked e-mail, on two lines.
        assertEquals("******3210\na**********@example.com", text(forget, R.id.OTPNumber));

        type(forget, R.id.NewPass, "fresh-pass-1");
        type(forget, R.id.ConfirmPass, "fresh-pass-1");
        // The reset code is read from the store because the password-otp reply carries only the
        // phone and e-mail.
        type(forget, R.id.Otp, LockServer.store.resetCodes.get("101"));
        click(forget, R.id.SubmitPass);
        Activity again = next(forget);
        assertTrue(again instanceof LoginActivity);

        // Signing in with the new password shows the server stored it.
        login(again, "retailer", "fresh-pass-1");
        assertTrue(next(again) instanceof OtpSmsVerificationActivity);
    }

    @Test
    public void loginMistakes_emptyUserNameAndWrongPassword() {
        Activity login = launch();
        login(login, "", "secret123");
        assertEquals(login.getString(R.string.EnterUserName), latestToast());

        login(login, "retailer", "wrong-pass");
        // The Login button reappears once the reply has been handled, so the toast is checked only
        // after that.
        waitUntil(() -> login.findViewById(R.id.Login).getVisibility() == View.VISIBLE);
        // The server's failure message is shown as it is.
        assertEquals("Invalid username or password", latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void codeAndMpinMistakes_emptyOrWrongCodeMismatchAndWrongMpin() {
        signIn();
        Activity otp = open(new Intent(ctx, OtpSmsVerificationActivity.class));
        awaitCode(otp);
        click(otp, R.id.VerifyOTP);
        assertEquals(otp.getString(R.string.PleaseEnterOTP), latestToast());
        String code = LockServer.store.smsCodes.get("101");
        // Swaps only the first digit, so the code keeps its length but always differs; for example
        // 912345 becomes 012345, and 123456 becomes 923456.
        type(otp, R.id.EnterOTP, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        click(otp, R.id.VerifyOTP);
        assertEquals(otp.getString(R.string.WrongOTP), latestToast());

        Activity set = open(new Intent(ctx, SetMpinActivity.class));
        type(set, R.id.mpin, "2580");
        type(set, R.id.oev_view, "2581");
        click(set, R.id.mpin_button);
        // The mismatch is caught before any request, since the toast is checked without waiting.
        assertEquals(set.getString(R.string.MPINMismatch), latestToast());

        Activity verify = open(new Intent(ctx, VerifyActivity.class));
        OtpEditText field = verify.findViewById(R.id.oev_view);
        field.setText("1111");
        click(verify, R.id.mpin_button);
        // A wrong MPIN animates the field and empties it, and opens nothing.
        assertNotNull(field.getAnimation());
        assertEquals("", field.getText().toString());

        assertNull(shadowOf(otp).getNextStartedActivity());
        assertNull(shadowOf(set).getNextStartedActivity());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMistakes_shortOrMismatchedPasswordAndEmptyCode() {
        Activity forget = open(new Intent(ctx, ForgetPasswordActivity.class));
        type(forget, R.id.UserName, "retailer");
        click(forget, R.id.Submit);
        waitUntil(() -> forget.findViewById(R.id.NewPassword).getVisibility() == View.VISIBLE);

        // Five characters, below the app's minimum length; it is checked before the match and the
        // code.
        type(forget, R.id.NewPass, "short");
        type(forget, R.id.ConfirmPass, "short");
        click(forget, R.id.SubmitPass);
        assertEquals(forget.getString(R.string.PasswordMinLength), latestToast());

        type(forget, R.id.NewPass, "fresh-pass-1");
        type(forget, R.id.ConfirmPass, "fresh-pass-2");
        click(forget, R.id.SubmitPass);
        assertEquals(forget.getString(R.string.PasswordsDoNotMatch), latestToast());

        type(forget, R.id.ConfirmPass, "fresh-pass-1");
        click(forget, R.id.SubmitPass);
        // With valid matching passwords, an empty code is the remaining mistake.
        assertEquals(forget.getString(R.string.EnterOTP), latestToast());
        // None of the three refused attempts changed the seeded password.
        assertEquals("secret123", seed().password);
    }
}
