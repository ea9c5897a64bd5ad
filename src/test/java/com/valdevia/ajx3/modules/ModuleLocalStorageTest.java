/*
 * Pins down ModuleLocalStorage against a Robolectric context: which source wins on reads, how
 * legacy SharedPreferences copies are migrated or dropped, and which inputs each call rejects.
 * Tests seed legacy files through legacy(), then read results from the got slot or from the sync
 * methods; because got is checked right after each async call, callbacks are expected to run
 * before the call returns.
 */
package com.valdevia.ajx3.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleLocalStorageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ModuleLocalStorage module = new ModuleLocalStorage(() -> app);
    /**
     * One-slot holder that callback lambdas write into, since a lambda cannot assign a local
     * variable.
     */
    private final Object[] got = new Object[1];

    private SharedPreferences legacy(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void setItemStoresTheValueAndDropsTheLegacyCopy() {
        legacy("s").edit().putString("k", "old").commit();
        // The listener is static, so the finally clears it to keep it out of later tests.
        ModuleLocalStorage.setMMKVOnOpListener(new ModuleLocalStorage.OnOpListener() { });
        try {
            module.setItem("s", "k", 3.0, v -> got[0] = v);
        } finally {
            ModuleLocalStorage.setMMKVOnOpListener(null);
        }
        assertEquals("k", got[0]);
        assertFalse(legacy("s").contains("k"));
        assertTrue(module.setItemSync("s", "n", 7));
        assertTrue(module.setItemSync("s", "big", 1e20));
        // A second module over the same context reads what the first wrote, so values live in the
        // shared store, not the instance; 1e20 comes back as all its digits.
        ModuleLocalStorage other = new ModuleLocalStorage(() -> app);
        assertEquals("3", other.getItemSync("s", "k"));
        assertEquals("7", other.getItemSync("s", "n"));
        assertEquals("100000000000000000000", other.getItemSync("s", "big"));
    }

    @Test
    public void setItemRejectsEmptyStoreIdEmptyKeyAndNullValue() {
        // Presetting a non-null marker tells a callback that passed null apart from one that never
        // ran.
        got[0] = "unset";
        module.setItem("", "k", "v", v -> got[0] = v);
        assertNull(got[0]);
        got[0] = "unset";
        module.setItem("s", "", "v", v -> got[0] = v);
        assertNull(got[0]);
        legacy("s").edit().putString("k", "old").commit();
        // A rejected write leaves the legacy copy in place, so the old value is still read.
        assertFalse(module.setItemSync("s", "k", null));
        assertEquals("old", module.getItemSync("s", "k"));
    }

    @Test
    public void getItemFallsBackInOrderAndMigratesLegacyValues() {
        legacy("SP_DEFAULT_ITEMs").edit().putString("a", "legacyDefault").putString("b", "legacyDefault").commit();
        assertTrue(module.setDefaultItemsSync("s", new String[] {"b"}, new Object[] {"default"}));
        legacy("s").edit().putString("c", "legacy").commit();
        module.setItemSync("s", "d", "stored");
        legacy("s").edit().putString("d", "staleLegacy").commit();

        // Key a exists only among the legacy defaults, so reading it returns that value and
        // removes it from SP_DEFAULT_ITEMs.
        assertEquals("legacyDefault", module.getItemSync("s", "a"));
        assertFalse(legacy("SP_DEFAULT_ITEMs").contains("a"));
        // For b a default set through the module beats the legacy default, and for d below the
        // store beats the stale legacy copy.
        assertEquals("default", module.getItemSync("s", "b"));
        module.getItem("s", "c", v -> got[0] = v);
        assertEquals("legacy", got[0]);
        assertFalse(legacy("s").contains("c"));
        assertEquals("stored", module.getItemSync("s", "d"));
        assertNull(module.getItemSync("s", "missing"));
        // A fresh module still reads c after its legacy copy was deleted, so the read moved it
        // into the store.
        assertEquals("legacy", new ModuleLocalStorage(() -> app).getItemSync("s", "c"));
    }

    @Test
    public void getItemWithEmptyStoreIdGivesFalseOrNull() {
        module.getItem("", "k", v -> got[0] = v);
        // With an empty store id the async call passes Boolean false while the sync one returns
        // null.
        assertEquals(false, got[0]);
        assertNull(module.getItemSync("", "k"));
    }

    @Test
    public void getAllItemsMergesLegacyAndStoreWithoutDefaults() throws Exception {
        legacy("s").edit().putString("a", "legacy").putString("b", "legacy").commit();
        module.setItemSync("s", "b", "stored");
        module.setDefaultItemsSync("s", new String[] {"c"}, new Object[] {"default"});
        module.getAllItem("s", v -> got[0] = v);
        JSONObject all = (JSONObject) got[0];
        // Only a and b appear: the legacy value fills a, the stored value wins for b, and the
        // default c is left out.
        assertEquals(2, all.length());
        assertEquals("legacy", all.getString("a"));
        assertEquals("stored", all.getString("b"));
        assertEquals(all.toString(), module.getAllItemsSync("s").toString());
    }

    @Test
    public void removeItemLeavesTheDefault() {
        module.setDefaultItemsSync("s", new String[] {"k"}, new Object[] {"default"});
        module.setItemSync("s", "k", "stored");
        legacy("s").edit().putString("k", "legacy").commit();
        module.removeItem("s", "k", v -> got[0] = v);
        assertEquals(true, got[0]);
        assertFalse(legacy("s").contains("k"));
        // Removing dropped both the stored and the legacy copy, so the read falls back to the
        // default.
        assertEquals("default", module.getItemSync("s", "k"));
        assertFalse(module.removeItemSync("s", ""));
    }

    @Test
    public void clearEmptiesTheStoreButKeepsDefaults() {
        module.setDefaultItemsSync("s", new String[] {"k"}, new Object[] {"default"});
        module.setItemSync("s", "k", "stored");
        legacy("s").edit().putString("x", "legacy").commit();
        module.clear("s", v -> got[0] = v);
        assertEquals(true, got[0]);
        // A length of 0 shows the legacy x went too, since getAllItemsSync merges legacy values;
        // the default survives, and clearing an empty store still returns true.
        assertEquals(0, module.getAllItemsSync("s").length());
        assertEquals("default", module.getItemSync("s", "k"));
        assertTrue(module.clearSync("s"));
        assertFalse(module.clearSync(""));
    }

    @Test
    public void setDefaultItemsWritesAllAndDropsLegacyDefaults() {
        legacy("SP_DEFAULT_ITEMs").edit().putString("a", "legacyDefault").commit();
        module.setDefaultItems("s", new String[] {"a", "b"}, new Object[] {2.0, "two"}, v -> got[0] = v);
        assertEquals(true, got[0]);
        assertFalse(legacy("SP_DEFAULT_ITEMs").contains("a"));
        // The double 2.0 is stored as text and read back as 2.
        assertEquals("2", module.getItemSync("s", "a"));
        assertEquals("two", module.getItemSync("s", "b"));
    }

    @Test
    public void setDefaultItemsWritesNothingForABadBatch() {
        String[] keys = {"a", "b"};
        assertFalse(module.setDefaultItemsSync("s", null, new Object[] {"1"}));
        assertFalse(module.setDefaultItemsSync("s", keys, null));
        assertFalse(module.setDefaultItemsSync("s", keys, new Object[] {"1"}));
        assertFalse(module.setDefaultItemsSync("s", new String[0], new Object[0]));
        assertFalse(module.setDefaultItemsSync("s", keys, new Object[] {"1", null}));
        assertFalse(module.setDefaultItemsSync("s", new String[] {"a", ""}, new Object[] {"1", "2"}));
        assertFalse(module.setDefaultItemsSync("", keys, new Object[] {"1", "2"}));
        // The null read proves no bad batch wrote anything; a write-as-you-go loop would have set
        // a to 1 before meeting the null value.
        assertNull(module.getItemSync("s", "a"));
    }

    @Test
    public void valueToStringPrintsWholeDoublesAsIntegers() {
        // Whole doubles lose their .0, other numbers print as usual, and null becomes the text
        // null.
        assertEquals("3", ModuleLocalStorage.valueToString(3.0));
        assertEquals("2.5", ModuleLocalStorage.valueToString(2.5));
        assertEquals("7", ModuleLocalStorage.valueToString(7));
        assertEquals("null", ModuleLocalStorage.valueToString(null));
    }
}
