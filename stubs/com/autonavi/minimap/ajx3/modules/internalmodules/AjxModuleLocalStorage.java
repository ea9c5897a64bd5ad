/*
 * Stand-in for the AJX script engine: the abstract "ajx.localStorage" module that an app
 * implements, with the methods ModuleLocalStorage overrides.
 */
package com.autonavi.minimap.ajx3.modules.internalmodules;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONObject;

public abstract class AjxModuleLocalStorage {

    public AjxModuleLocalStorage(IAjxContext context) {
    }

    public abstract void setItem(String storeId, String key, Object value, JsFunctionCallback callback);

    public abstract boolean setItemSync(String storeId, String key, Object value);

    public abstract void getItem(String storeId, String key, JsFunctionCallback callback);

    public abstract String getItemSync(String storeId, String key);

    public abstract void getAllItem(String storeId, JsFunctionCallback callback);

    public abstract JSONObject getAllItemsSync(String storeId);

    public abstract void removeItem(String storeId, String key, JsFunctionCallback callback);

    public abstract boolean removeItemSync(String storeId, String key);

    public abstract void clear(String storeId, JsFunctionCallback callback);

    public abstract boolean clearSync(String storeId);

    public abstract void setDefaultItems(String storeId, String[] keys, Object[] values, JsFunctionCallback callback);

    public abstract boolean setDefaultItemsSync(String storeId, String[] keys, Object[] values);

    /** Called by the engine when the module's page goes away. */
    public void onModuleDestroy() {
    }
}
