/*
 * Exposes per-store string key-value storage to script callers, backed by MMKV, with Android
 * SharedPreferences files kept as an older fallback. Each exported method first runs createMmkv
 * for its storeId, which points shared instance fields at that store's main and defaults backends,
 * so the key-level helpers act on the store selected last and need createMmkv to run first. Reads
 * fall through main MMKV, main file, defaults MMKV and defaults file, moving a value found in a
 * file into the matching MMKV. Values are stored as strings built by valueToString.
 */
package com.valdevia.ajx3.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.modules.internalmodules.AjxModuleLocalStorage;
import com.autonavi.minimap.ajx3.util.LogHelper;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@AjxModule("ajx.localStorage")
public class ModuleLocalStorage extends AjxModuleLocalStorage {

    /**
     * Prefixes that name a store's defaults backends: for storeId "user" the defaults MMKV id is
     * "MMKV_DEFAULT_ITEMuser" and the defaults SharedPreferences name is "SP_DEFAULT_ITEMuser".
     */
    private final static String MMKV_DEFAULT_ITEM = "MMKV_DEFAULT_ITEM";
    private final static String SP_DEFAULT_ITEM = "SP_DEFAULT_ITEM";

    /**
     * Backends and editors of the currently selected store; createMmkv overwrites these on each
     * exported call, and the key-level helpers read them directly.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private Context mNativeContext;
    private MMKV mmkv;
    private MMKV defaultMmkv;
    private SharedPreferences defaultSharedPreferences;
    private SharedPreferences.Editor defaultEditor;
    /**
     * Static, so one listener set through setMMKVOnOpListener applies to every instance;
     * setItemInner checks it only together with a successful write.
     */
    private static OnOpListener onOpListener;

    /**
     * Per-instance caches keyed by storeId for main stores and by prefix plus storeId for
     * defaults, so repeated calls for one store reuse the same objects.
     */
    private Map<String, MMKV> kvCaches = new HashMap<>();
    private Map<String, SharedPreferences> spCaches = new HashMap<>();

    public ModuleLocalStorage(IAjxContext ajxContext) {
        super(ajxContext);
        mNativeContext = ajxContext.getNativeContext();
    }

    /**
     * Selects the store: each of the four backends comes from its cache or, when a native context
     * exists, is opened and cached.
     */
    private void createMmkv(String storeId) {
        mmkv = kvCaches.get(storeId);
        defaultMmkv = kvCaches.get(MMKV_DEFAULT_ITEM + storeId);
        mSharedPreferences = spCaches.get(storeId);
        defaultSharedPreferences = spCaches.get(SP_DEFAULT_ITEM + storeId);
        if (mmkv == null && mNativeContext != null) {
            mmkv = MMKV.mmkvWithID(storeId);
            kvCaches.put(storeId, mmkv);
        }
        if (defaultMmkv == null && mNativeContext != null) {
            defaultMmkv = MMKV.mmkvWithID(MMKV_DEFAULT_ITEM + storeId);
            kvCaches.put(MMKV_DEFAULT_ITEM + storeId, defaultMmkv);
        }
        if (mSharedPreferences == null && mNativeContext != null) {
            mSharedPreferences = mNativeContext.getSharedPreferences(storeId, Context.MODE_PRIVATE);
            spCaches.put(storeId, mSharedPreferences);
        }
        if (defaultSharedPreferences == null && mNativeContext != null) {
            defaultSharedPreferences = mNativeContext.getSharedPreferences(SP_DEFAULT_ITEM + storeId, Context.MODE_PRIVATE);
            spCaches.put(SP_DEFAULT_ITEM + storeId, defaultSharedPreferences);
        }
        // Editors are taken again on every call so they stay bound to the files of the store just
        // selected, not an earlier one.
        if (mSharedPreferences != null) {
            mEditor = mSharedPreferences.edit();
        }
        if (defaultSharedPreferences != null) {
            defaultEditor = defaultSharedPreferences.edit();
        }
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "setItem")
    public void setItem(String storeId, String key, Object value, JsFunctionCallback callback) {

        // An empty or null storeId skips storage and the callback gets null; after a successful
        // write it gets the key itself, e.g. "token" for key "token".
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            // The helper returns false for an empty key or null value, and then the
            // SharedPreferences copy below is kept.
            result = setItem(key, value);
            setItemInner(storeId, key, value, result);

            //写入MMKV后删除SP历史数据
            if (mSharedPreferences.contains(key) && result) {
                mEditor.remove(key).apply();
            }
        }

        if (callback != null) {
            callback.callback(result ? key : null);
        }
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "setItemSync")
    public boolean setItemSync(String storeId, String key, Object value) {
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            result = setItem(key, value);
            setItemInner(storeId, key, value, result);

            //写入MMKV后删除SP历史数据
            if (mSharedPreferences.contains(key) && result) {
                mEditor.remove(key).apply();
            }
        }
        return result;
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "getItem")
    public void getItem(String storeId, String key, JsFunctionCallback callback) {
        // With no callback nothing is read; an empty storeId sends false, while a key found
        // nowhere sends null.
        String result = null;

        if (callback != null) {
            if (!TextUtils.isEmpty(storeId)) {
                createMmkv(storeId);
                result = getItem(key, null);
                callback.callback(result);
            } else {
                callback.callback(false);
            }
        }
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "getItemSync")
    public String getItemSync(String storeId, String key) {
        String result = null;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            // Passing null as the default makes an empty key or a key found nowhere return null.
            result = getItem(key, null);
        }
        return result;
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "getAllItems")
    public void getAllItem(String storeId, JsFunctionCallback callback) {

        // Only the main backends are collected; values set through setDefaultItems do not appear.
        if (callback != null) {
            createMmkv(storeId);
            callback.callback(getAllItems());
        }
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "getAllItemsSync")
    public JSONObject getAllItemsSync(String storeId) {
        createMmkv(storeId);
        return getAllItems();
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "removeItem")
    public void removeItem(String storeId, String key, JsFunctionCallback callback) {
        boolean result = false;

        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            // Deletes from the main backends only, so a default for the key stays and getItem may
            // still return it.
            result = removeItem(key);
        }

        if (callback != null) {
            callback.callback(result);
        }
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "removeItemSync")
    public boolean removeItemSync(String storeId, String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            result = removeItem(key);
        }
        return result;
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "clear")
    public void clear(String storeId, JsFunctionCallback callback) {
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            // Defaults set through setDefaultItems survive a clear, and getItem keeps returning
            // them.
            result = clear();
        }
        if (callback != null) {
            callback.callback(result);
        }
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "clearSync")
    public boolean clearSync(String storeId) {
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            result = clear();
        }
        return result;
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "setDefaultItems")
    public void setDefaultItems(String storeId, String[] keys, Object[] values, JsFunctionCallback callback) {
        // False reaches the callback for an empty storeId or for any arrays that setDefaultItems
        // rejects.
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            result = setDefaultItems(keys, values);
        }

        if (callback != null) callback.callback(result);
    }

    @Override
    @AjxMethod(invokeMode = "sync", value = "setDefaultItemsSync")
    public boolean setDefaultItemsSync(String storeId, String[] keys, Object[] values) {
        boolean result = false;
        if (!TextUtils.isEmpty(storeId)) {
            createMmkv(storeId);
            result = setDefaultItems(keys, values);
        }
        return result;
    }

    @Override
    public void onModuleDestroy() {
        super.onModuleDestroy();
    }

    /**
     * Writes to the main MMKV of the selected store, so createMmkv must have run; a Double 3.0 is
     * stored as "3".
     */
    public boolean setItem(String key, Object value) {

        boolean result = false;
        if (!TextUtils.isEmpty(key) &&
                value != null) {

            mmkv.encode(key, valueToString(value));
            result = true;
        }

        return result;
    }

    private void setItemInner(String storeId, String key, Object value, boolean result) {

        boolean exist = !TextUtils.isEmpty(storeId);

        if (exist) {
            mmkvExist(storeId);
            if (mmkv.contains(key)) {
                String preResult = mmkv.decodeString(key, "");
            }

            if (onOpListener != null && result) {
                valueToString(value);
            }
        }
    }

    /**
     * An empty key returns defaultValue without touching any backend.
     */
    public String getItem(String key, String defaultValue) {
        String result = null;
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        //优先从mmkv取，为空再取SP，依然为空再取defaultMmkv，最后取defaultSP
        result = mmkv.decodeString(key, null);

        if (result == null) {
            result = mSharedPreferences.getString(key, null);

            // A value found only in the main file is migrated: copied into the main MMKV and
            // removed from the file, so the next read is served by MMKV.
            if (result != null) {
                mmkv.encode(key, result);
                if (mSharedPreferences.contains(key)) {
                    mEditor.remove(key).apply();
                }
            }

            if (result == null) {
                result = defaultMmkv.decodeString(key, null);

                if (result == null) {
                    result = defaultSharedPreferences.getString(key, null);

                    if (result != null) {
                        defaultMmkv.encode(key, result);
                        if (defaultSharedPreferences.contains(key)) {
                            defaultEditor.remove(key).apply();
                        }
                    }
                }
            }
        }

        // defaultValue is used only when all four backends miss; e.g. a key found nowhere with
        // defaultValue "x" yields "x".
        return result != null ? result : defaultValue;
    }

    /**
     * Merges main file entries and main MMKV entries into one JSON object; MMKV keys are put
     * second, so for a key present in both the MMKV value wins.
     */
    private JSONObject getAllItems() {
        Map<String, ?> spItems = mSharedPreferences.getAll();
        String[] mmkvKeys = mmkv.allKeys();

        JSONObject result = new JSONObject();

        if (spItems != null && spItems.size() > 0) {
            // A JSONException ends the loop it came from, keeping the keys already added, and is
            // logged.
            try {
                // 迭代赋值
                for (String key : spItems.keySet()) {
                    // File values need not be strings: an Integer 5 becomes "5", and a Float 2.0
                    // stays "2.0" since only Double is reduced.
                    result.put(key, valueToString(spItems.get(key)));
                }
            } catch (JSONException e) {
                LogHelper.e("ajx.localStorage getAllItemSync error! stack:\n" + Log.getStackTraceString(e));
            }
        }

        if (mmkvKeys != null && mmkvKeys.length > 0) {
            try {
                // 迭代赋值
                for (String key : mmkvKeys) {
                    result.put(key, valueToString(mmkv.decodeString(key)));
                }
            } catch (JSONException e) {
                LogHelper.e("ajx.localStorage getAllItemSync error! stack:\n" + Log.getStackTraceString(e));
            }
        }


        return result;
    }

    /**
     * Returns false for an empty key; otherwise removes it from both main backends and returns
     * true even when the key was absent.
     */
    public boolean removeItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        mmkv.removeValueForKey(key);
        mEditor.remove(key).apply();
        return true;
    }

    /**
     * Wipes every key of the selected main MMKV and main file and always returns true.
     */
    public boolean clear() {

        mmkv.clearAll();
        mEditor.clear().apply();
        return true;
    }

    /**
     * @param values key-value的个数必须相等
     */
    public boolean setDefaultItems(String[] keys, Object[] values) {

        int i = 0;
        // Returns false with nothing written for null arrays, unequal lengths or zero length.
        if (keys == null || values == null || keys.length != values.length
                || keys.length <= 0) {
            return false;
        }

        // 全部数据校验成功，才做dafault数据更新
        // 首先统一转化为String
        String[] valuesStr = new String[values.length];
        // 数据校验
        for (String key : keys) {
            Object value = values[i];
            // Any empty key or null value aborts before writing, e.g. keys {"a", ""} writes
            // neither key.
            if (TextUtils.isEmpty(key) ||
                    value == null) {
                return false;
            }
            valuesStr[i++] = valueToString(value);
        }

        // 写入default数据
        int index = 0;
        for (String key : keys) {
            String value = valuesStr[index];
            // Dropping an older copy from the defaults file leaves the defaults MMKV as the key's
            // single default; main-store values still take priority in getItem.
            defaultMmkv.encode(key, value);
            if (defaultSharedPreferences.contains(key)) {
                defaultEditor.remove(key).apply();
            }
            index++;
        }
        return true;
    }

    /**
     * 整数值的Double按整数输出（超出long范围也不截断），其余按String.valueOf输出
     */
    public static String valueToString(Object value) {
        // Integral Doubles go through BigDecimal: 3.0 gives "3" and 1e20 gives
        // "100000000000000000000"; -0.0 gives "0". NaN and infinities have a NaN remainder, so
        // they reach String.valueOf instead.
        if (value instanceof Double) {
            if (((Double) value).doubleValue() % 1.0 == 0) {
                return new BigDecimal((Double) value).toPlainString();
            } else {
                return String.valueOf(value);
            }
        } else {
            // Anything else, including null, uses String.valueOf, so null becomes the text "null".
            return String.valueOf(value);
        }
    }

    public static void setMMKVOnOpListener(OnOpListener listener) {
        onOpListener = listener;
    }

    public interface OnOpListener {
    }
    /**
     * Checks for an entry named storeId under the app's files/mmkv directory; needs a non-null
     * native context.
     */
    private boolean mmkvExist(String storeId){
        return new File(mNativeContext.getFilesDir().getAbsolutePath() + "/mmkv/" + storeId).exists();
    }
}
