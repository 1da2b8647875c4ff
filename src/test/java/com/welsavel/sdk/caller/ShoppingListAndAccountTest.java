/*
 * Drives the shopping list and account features the way an app would, against the backend
 * SdkCaller starts, waiting on each callback before the next call. The list test adds two items
 * from one JSON array, removes one by its id and fetches the list to see that only the other is
 * left. The account test registers once with good data and once with an email the server refuses.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.account.WelsavelAccountManager;
import com.welsavel.sdk.account.request.WelsavelAccount;
import com.welsavel.sdk.list.ShoppingListManager;
import com.welsavel.sdk.list.request.ShoppingList;
import com.welsavel.testsupport.SdkCaller;
import com.welsavel.testsupport.SdkCaller.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Shopping lists and account register, with a test as the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoppingListAndAccountTest {

    @Test
    public void addsFetchesAndRemovesListItems() {
        SdkCaller.start(new WelsavelAccountManager(), new ShoppingListManager());
        ShoppingListManager lists = WelsavelSdk.getSdkFeature(ShoppingListManager.class);

        Result<ShoppingList> added = new Result<>();
        // Items go in as one JSON array string; removeShoppingList below takes an item's id, not
        // its productId.
        lists.addShoppingList("[{\"id\":\"a1\",\"productId\":\"p1\",\"name\":\"Jeans\"},"
                + "{\"id\":\"a2\",\"productId\":\"p2\",\"name\":\"Belt\"}]", added);
        assertEquals(2, added.await().getItems().size());

        Result<ShoppingList> removed = new Result<>();
        lists.removeShoppingList("a1", removed);
        // Waits for the removal to finish, so the fetch cannot see the list as it was before the
        // removal.
        removed.await();

        Result<ShoppingList> fetched = new Result<>();
        lists.fetchShoppingList(fetched);
        assertEquals(1, fetched.await().getItems().size());
        assertEquals("Belt", fetched.response.getItems().get(0).getName());
    }

    @Test
    public void registersAnAccountAndRefusesABadEmail() {
        SdkCaller.start(new WelsavelAccountManager());
        WelsavelAccountManager accounts = WelsavelSdk.getSdkFeature(WelsavelAccountManager.class);

        Result<WelsavelAccount> made = new Result<>();
        accounts.registerAccountAsync("94105", "ann@example.com", "4155550100", made);
        assertTrue(made.await().getUserId() > 0);
        assertNotNull(made.response.getSessionId());

        Result<WelsavelAccount> refused = new Result<>();
        // A refused registration still arrives through onComplete, not onError: await returns the
        // response, and it carries result code 1 and a user id of 0.
        accounts.registerAccountAsync("94105", "not-an-email", "4155550100", refused);
        assertEquals(1, refused.await().getResultCode());
        assertEquals(0L, (long) refused.response.getUserId());
    }
}
