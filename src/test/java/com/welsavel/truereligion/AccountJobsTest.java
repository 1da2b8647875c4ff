/*
 * Drives MainActivity through the account flows against the StubBackend started once for the
 * class. It covers logging in from the drawer, the login and registration forms' checks and server
 * errors, the account home's buttons, signing out, the inbox, and a second start with a saved
 * account. Screens are reached by clicking views and checked through the fragment in R.id.Content,
 * and asynchronous results are polled with Idle.until for up to 30 seconds. Server traffic is
 * counted from the backend's log file before and after an action, so each check waits for exactly
 * one new request of its type. AccountService is a singleton that outlives each test's activity,
 * so the @After hook resets it.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.account.AccountLandingFragment;
import com.welsavel.truereligion.account.AccountLoginFragment;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.account.CreateAccountFragment;
import com.welsavel.truereligion.home.HomeFragment;
import com.welsavel.truereligion.inbox.InboxListFragment;
import com.welsavel.truereligion.inbox.InboxManager;
import com.welsavel.truereligion.products.browse.BrowseProductsFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The account jobs from the app's start: log in, register, account home, log out, inbox, start-up. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the whole class; each test's activity talks to the same backend and
        // writes to its shared log.
        StubBackend.start();
    }

    /** The account service outlives each test's app: leave nobody signed in for the next test. */
    @After
    public void signOutLocally() {
        // Saved credentials are cleared first, then the account data saved under DEVICE is loaded
        // in their place.
        AccountService.getInstance().clearSavedCredentails();
        AccountService.getInstance().getSavedAccountData(AccountService.getInstance().DEVICE);
    }

    private static boolean showsWithin(final MainActivity activity, final Class<?> screen) {
        return Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the fragment in the content container is an instance of the screen;
                // false while it is null or another screen.
                return screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.Content));
            }
        }, 30000);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The requests of one type the stand-in has answered, from its log. */
    private static long answered(String type) {
        try {
            // Counts POST lines ending in a space and the type, so only a whole last word matches
            // and a type never counts lines ending in a longer word with the same suffix.
            return Files.readAllLines(Paths.get("target/stub-backend.log")).stream()
                    .filter(line -> line.startsWith("POST ") && line.endsWith(" " + type)).count();
        } catch (IOException e) {
            // A missing or unreadable log fails the test at once instead of reading as zero
            // requests.
            throw new IllegalStateException(e);
        }
    }

    private static void answersOneMore(final String type, final long before) {
        assertTrue(type, Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must be exactly one more, not at least one more, so a second request
                // of the same type would keep this false until the timeout.
                return answered(type) == before + 1;
            }
        }, 30000));
    }

    /** Drawer "account" while signed out, then the login form. */
    private static View loginForm(MainActivity activity, String email, String password) {
        // While signed out, the drawer's account item opens the login screen, which the assertion
        // below checks.
        activity.findViewById(R.id.account).performClick();
        Fragment login = MainActivityStartTest.shown(activity);
        assertTrue(login instanceof AccountLoginFragment);
        type(login.getView(), R.id.loginEmail, email);
        type(login.getView(), R.id.loginPass, password);
        return login.getView();
    }

    private static MainActivity signedIn() {
        MainActivity activity = MainActivityStartTest.launch();
        // The login form's submit button carries the createAccountBtn id; reaching the account
        // landing screen is the test's sign that login finished.
        loginForm(activity, "jane.shopper@example.com", "denim-42").findViewById(R.id.createAccountBtn).performClick();
        assertTrue(showsWithin(activity, AccountLandingFragment.class));
        return activity;
    }

    @Test
    public void logsInFromTheDrawerAndOpensTheAccountHome() {
        // Counted before launching, so the session request made by this login is the one awaited.
        long sessions = answered("session");
        MainActivity activity = signedIn();

        answersOneMore("session", sessions);
        assertEquals("jane.shopper@example.com", AccountService.getInstance().getLastUserLoggedIn());
        // User id 1001 and the drawer greeting come from the account the backend returns for these
        // credentials.
        assertEquals(1001, AccountService.getInstance().getCurrentAccount().getUserID());
        assertEquals("Hi, Jane", text(activity.findViewById(R.id.DrawerLayout), R.id.accountName));
    }

    @Test
    public void loginRefusesBlankFieldsAndShowsTheServersMessage() {
        MainActivity activity = MainActivityStartTest.launch();
        View form = loginForm(activity, "jane.shopper@example.com", "");
        // A blank password leaves the submit button unclickable; entering any text enables it.
        assertFalse(form.findViewById(R.id.createAccountBtn).isClickable());

        type(form, R.id.loginPass, "wrong");
        assertTrue(form.findViewById(R.id.createAccountBtn).isClickable());
        form.findViewById(R.id.createAccountBtn).performClick();
        // The wrong password reaches the server; its refusal message appears as a toast, polled
        // until one shows.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 30000));
        assertEquals("The email or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountService.getInstance().isLoggedIn());
    }

    private static View registerForm(MainActivity activity) {
        // Blank login fields are fine here: the create-account link is clicked, not submit.
        View login = loginForm(activity, "", "");
        login.findViewById(R.id.loginCreateAccountButton).performClick();
        Fragment register = MainActivityStartTest.shown(activity);
        assertTrue(register instanceof CreateAccountFragment);
        return register.getView();
    }

    private static void fill(View form, String email, String emailRepeat, String password, String passwordRepeat) {
        // First and last names are fixed; callers vary only the email and password pairs.
        type(form, R.id.firstName, "Sam");
        type(form, R.id.lastName, "Taylor");
        type(form, R.id.emailAddress, email);
        type(form, R.id.emailAddressRepeat, emailRepeat);
        type(form, R.id.password, password);
        type(form, R.id.passwordRepeat, passwordRepeat);
    }

    @Test
    public void registersFromTheLoginScreenAndSignsIn() {
        MainActivity activity = MainActivityStartTest.launch();
        View form = registerForm(activity);
        // A random eight-character suffix gives each run an address the backend has not
        // registered, so it is not already taken.
        String email = "sam." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        fill(form, email, email, "pass-1", "pass-1");
        form.findViewById(R.id.createAccountBtn).performClick();

        assertTrue(showsWithin(activity, AccountLandingFragment.class));
        // The stored email comes back upper-cased, and the drawer greets by the upper-cased first
        // name.
        assertEquals(email.toUpperCase(), AccountService.getInstance().getCurrentAccount().getEmail());
        assertEquals("Hi, SAM", text(activity.findViewById(R.id.DrawerLayout), R.id.accountName));
    }

    @Test
    public void registerChecksEachFieldAndShowsATakenEmail() {
        MainActivity activity = MainActivityStartTest.launch();
        View form = registerForm(activity);
        // fields[i] is the field expected to carry an error for forms[i]: a blank last name, a
        // malformed email, emails that differ, and passwords that differ.
        int[] fields = {R.id.lastName, R.id.emailAddress, R.id.emailAddressRepeat, R.id.passwordRepeat};
        String[][] forms = {
                {"", "a@example.com", "a@example.com", "p", "p"},
                {"Taylor", "not-an-email", "not-an-email", "p", "p"},
                {"Taylor", "a@example.com", "b@example.com", "p", "p"},
                {"Taylor", "a@example.com", "a@example.com", "p", "q"}};
        for (int i = 0; i < forms.length; i++) {
            fill(form, forms[i][1], forms[i][2], forms[i][3], forms[i][4]);
            // fill always sets the last name Taylor, so the row's own last name is typed over it
            // afterwards.
            type(form, R.id.lastName, forms[i][0]);
            form.findViewById(R.id.createAccountBtn).performClick();
            assertNotNull(((EditText) form.findViewById(fields[i])).getError());
            // Each invalid form keeps the registration screen showing.
            assertTrue(MainActivityStartTest.shown(activity) instanceof CreateAccountFragment);
        }

        // A valid form with an address the backend already holds passes the local checks, so the
        // email field has no error and the refusal comes back as a toast.
        fill(form, "jane.shopper@example.com", "jane.shopper@example.com", "p", "p");
        form.findViewById(R.id.createAccountBtn).performClick();
        assertNull(((EditText) form.findViewById(R.id.emailAddress)).getError());
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 30000));
        assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountService.getInstance().isLoggedIn());
    }

    @Test
    public void accountHomeGreetsAndOffersContactByEmailAndPhone() {
        MainActivity activity = signedIn();
        View home = MainActivityStartTest.shown(activity).getView();
        // The landing screen greets in upper case, unlike the drawer's mixed-case greeting.
        assertEquals("WELCOME BACK, JANE", text(home, R.id.landingUserGreeting));
        // Ion fetches the account banner when the view is drawn
        final ImageView banner = home.findViewById(R.id.landingBanner);
        // Each poll draws the banner again onto a scratch 100 by 100 bitmap and passes once its
        // drawable reports a positive intrinsic width.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                banner.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
                return banner.getDrawable() != null && banner.getDrawable().getIntrinsicWidth() > 0;
            }
        }, 30000));

        // getNextStartedActivity removes what it returns, so the empty loop drains earlier starts
        // and the next two calls see only the buttons' intents.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not this screen's
        }
        home.findViewById(R.id.landingEmailButton).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The contact address and phone number come from string resources, so the expected URIs
        // are built from them.
        assertEquals("mailto:" + activity.getString(R.string.contactEmail), email.getDataString());
        home.findViewById(R.id.landingPhoneButton).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.contactPhone), call.getDataString());
    }

    @Test
    public void signsOutFromTheDrawerHeader() {
        final MainActivity activity = signedIn();
        long logouts = answered("logout");
        // The header arrow opens a popup; clicking its content view is the sign-out action.
        activity.findViewById(R.id.header_arrow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().performClick();

        assertTrue(showsWithin(activity, HomeFragment.class));
        assertFalse(AccountService.getInstance().isLoggedIn());
        // After sign-out the last user becomes the service's DEVICE value, the same one the @After
        // hook loads.
        assertEquals(AccountService.getInstance().DEVICE, AccountService.getInstance().getLastUserLoggedIn());
        answersOneMore("logout", logouts);
        // The drawer title is polled, as it may change after the screen does.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "My Account".equals(text(activity.findViewById(R.id.DrawerLayout), R.id.accountName));
            }
        }, 30000));
    }

    private static void openInbox(MainActivity activity) {
        // The inbox is reached through the drawer's account item and then the inbox icon.
        activity.findViewById(R.id.account).performClick();
        MainActivityStartTest.shown(activity);
        activity.findViewById(R.id.inboxMenuIcon).performClick();
        assertTrue(showsWithin(activity, InboxListFragment.class));
    }

    /** The message rows the shown inbox lists. */
    private static List<View> rows(MainActivity activity) {
        List<View> rows = new ArrayList<>();
        collect(MainActivityStartTest.shown(activity).getView(), rows);
        return rows;
    }

    private static void collect(View view, List<View> rows) {
        // A matching visible row is added without descending into it; other groups are walked
        // depth first, so rows keep child order.
        if (view.getId() == R.id.inboxItemSelectLayout && view.isShown()) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void inboxShowsFetchedMessagesAndRunsTheirScript() {
        final MainActivity activity = MainActivityStartTest.launch();
        openInbox(activity);
        // opened once: the messages the screen's request fetches show on it
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly two rows: the messages the backend returns for this inbox.
                return rows(activity).size() == 2;
            }
        }, 30000));

        List<View> rows = rows(activity);
        assertEquals("Denim week", text(rows.get(0), R.id.inboxItemTitle));
        // The second message is still unread, so its new icon shows.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.inboxItemNewIcon).getVisibility());
        ((View) rows.get(0).getParent()).findViewById(R.id.inboxItemRemoveButton).performClick();
        // Removing the first message, whose remove button is a sibling of its row under the same
        // parent, leaves one item in InboxManager and one row once the screen settles.
        MainActivityStartTest.shown(activity);
        assertEquals(1, InboxManager.getInstance().getInboxItems().size());

        rows = rows(activity);
        assertEquals(1, rows.size());
        // Clicking the remaining row runs its script, which opens the product browse screen, and
        // clears the item's new flag.
        rows.get(0).performClick();
        assertTrue(showsWithin(activity, BrowseProductsFragment.class));
        assertFalse(InboxManager.getInstance().getInboxItems().get(0).isNewItem());
    }

    @Test
    public void eachStartEndsTheServerSessionAndKeepsTheLocalAccount() {
        // the account service reads saved accounts through the first application of this JVM
        ReflectionHelpers.setField(AccountService.getInstance(), "context", RuntimeEnvironment.getApplication());
        // signedIn leaves a saved account; the counts taken after it isolate the requests made by
        // the second launch.
        signedIn();
        long logouts = answered("logout");
        long logins = answered("login");
        long sessions = answered("session");
        // A second launch in the same JVM, with the account still saved from the first.
        final MainActivity again = MainActivityStartTest.launch();

        // The start ends the server session with one logout, yet the drawer still greets the saved
        // account.
        answersOneMore("logout", logouts);
        assertEquals("Hi, Jane", text(again.findViewById(R.id.DrawerLayout), R.id.accountName));
        // the saved user is signed in again (its session is asked for once the login is answered),
        // and the start's loading ends
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered("login") > logins && answered("session") > sessions
                        && again.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE;
            }
        }, 30000));
    }
}
