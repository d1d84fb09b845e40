/*
 * Drives UnlockActivity with a fake Google account in the AccountManager and no active network, so
 * a code check can only be refused and nothing gets unlocked. One test types a well-formed but
 * invalid code, then checks the refusal toast, the empty stored code and the still-enabled button,
 * and then opens the purchase page. The other test covers the two cases in which the screen closes
 * at once. Settings persist for the whole test, so the order of steps inside each test matters.
 */
package com.selnovel.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 27: the unlock screen; its check stays in force (no valid code is made, RegCheck's server is never reached) */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

	@Test
	public void showsTheMailRefusesAWrongCodeAndPurchaseOpensTheStore() {
		// The account's name is what the screen shows in its mail field.
		addGoogleAccount();
		// no network: RegCheck answers "unable to connect" without a connection
		shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		UnlockActivity a = Robolectric.buildActivity(UnlockActivity.class).setup().get();
		assertEquals("user@example.com", ((TextView) a.findViewById(R.id.txtMail)).getText().toString());

		((EditText) a.findViewById(R.id.txtCode)).setText("ABCDE-ABCDE-ABCDE-ABCDE-ABCDE");
		a.findViewById(R.id.btnUnlock).performClick();
		// The refusal arrives asynchronously, so the test waits for the toast instead of checking
		// right after the click.
		TestSupport.idleUntil(() -> a.getString(R.string.txtSorryWrongCode).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", TestSupport.settings().getString(R.string.PROPERTY_PURCHASE_CODE, ""));
		// The button is still enabled after a refusal, so another attempt can be made.
		assertTrue(a.findViewById(R.id.btnUnlock).isEnabled());

		((ViewGroup) a.findViewById(R.id.llFullVersion)).getChildAt(0).performClick();
		// The first child of llFullVersion is clicked as the purchase control; it fires a VIEW
		// intent on the buy URL rather than opening one of the app's screens.
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(RC.Constants.URL_TO_BUY, store.getDataString());
	}

	@Test
	public void alreadyUnlockedOrNoAccountToastsAndCloses() {
		// No account has been added yet, so the screen cannot find a primary account and finishes
		// while it is being created.
		UnlockActivity a = Robolectric.buildActivity(UnlockActivity.class).setup().get();
		assertEquals(a.getString(R.string.txtUnableToDetectYourPrimaryAccountPlsSetIt), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// Both an account and a stored code are needed to reach the already-unlocked case.
		addGoogleAccount();
		// any stored text counts as purchased here; this one is no valid code
		TestSupport.settings().setProperty(R.string.PROPERTY_PURCHASE_CODE, "stored");
		UnlockActivity b = Robolectric.buildActivity(UnlockActivity.class).setup().get();
		assertEquals(b.getString(R.string.lblAlreadyUnlocked), ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
	}

	private static void addGoogleAccount() {
		shadowOf(AccountManager.get(TestSupport.context())).addAccount(new Account("user@example.com", "com.google"));
	}
}
