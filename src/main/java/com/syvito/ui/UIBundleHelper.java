/*
 * Copies an activity's fields into a Bundle by reflection and writes them back later. Each
 * declared field is dispatched on its type. WebView fields go through saveState and restoreState
 * into a nested bundle under the field name, and EditText fields keep their text in a nested
 * bundle. Other views have each property listed in sgetters copied through their public getters
 * and setters under keys "field.property". Int and String fields are stored directly under the
 * field name. Restoring reads only keys that are present, so a field with no entry in the bundle
 * keeps its current value.
 */
package com.syvito.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class UIBundleHelper {

    /**
     * Property names tried on each View field; StringHelper turns them into accessor names, and
     * the bundle key is the field name, ".", then the property, e.g. field "title" gives
     * "title.text".
     */
    private static String[] sgetters = new String[]{
        "text",
        "selected",
    };

    public static void saveActivityStateToBundle(Activity activity, Bundle _bundle) {
        if (_bundle == null) return;
        // Only fields with none of these bits are saved, that is public or package-private
        // instance fields that are not final; e.g. "public int count" is saved, "private String s"
        // is skipped.
        final int modifiers_ignore = Modifier.FINAL | Modifier.PRIVATE | Modifier.STATIC | Modifier.PROTECTED;
        for (Field field : activity.getClass().getDeclaredFields()) {
            final int modifiers = field.getModifiers();
            if ((modifiers & modifiers_ignore) != 0) continue;
            String name = field.getName();
            LogHelper.debug(false, activity, "saveActivityStateToBundle", "field=", name);
            try {
                if (WebView.class.isAssignableFrom(field.getType())) {
                    _save(activity, _bundle, name, (WebView) field.get(activity));
                } else if (EditText.class.isAssignableFrom(field.getType())) {
                    _save(activity, _bundle, name, (EditText) field.get(activity));
                }
                // Not chained to the WebView and EditText branch, so those fields also pass
                // through the generic View save and can gain "name.text" or "name.selected" keys
                // beside their own nested bundle. int.class matches only primitive int, so Integer
                // fields are not stored.
                if (View.class.isAssignableFrom(field.getType())) {
                    _save(activity, _bundle, name, (View) field.get(activity));
                } else if (int.class.isAssignableFrom(field.getType())) {
                    _bundle.putInt(name, field.getInt(activity));
                } else if (String.class.isAssignableFrom(field.getType())) {
                    LogHelper.debug(false, activity, "saveActivityStateToBundle", "SAVED STRING", "field=", name, "value=", field.get(activity));
                    _bundle.putString(name, (String) field.get(activity));
                }
            } catch (IllegalAccessException ex) {
                LogHelper.debug(true, activity, "saveActivityStateToBundle", "name=", name, "reason=", ex.toString());
            } catch (Exception ex) {
                LogHelper.debug(true, activity, "saveActivityStateToBundle", "name=", name, ex);
            }
        }
    }

    public static void restoreActivityStateFromBundle(Activity activity, Bundle _bundle) {
        if (_bundle == null) return;
        // No modifier filter here; restoring depends on which keys the save wrote, and a field
        // reflection cannot read or set ends in the catch blocks below and is only logged.
        for (Field field : activity.getClass().getDeclaredFields()) {
            String name = field.getName();
            LogHelper.debug(false, activity, "restoreActivityStateFromBundle", "field=", name);
            try {
                if (WebView.class.isAssignableFrom(field.getType())) {
                    _restore(activity, _bundle, name, (WebView) field.get(activity));
                } else if (EditText.class.isAssignableFrom(field.getType())) {
                    _restore(activity, _bundle, name, (EditText) field.get(activity));
                } else if (View.class.isAssignableFrom(field.getType())) {
                    _restore(activity, _bundle, name, (View) field.get(activity));
                } else if (int.class.isAssignableFrom(field.getType())) {
                    if (_bundle.containsKey(name)) {
                        field.setInt(activity, _bundle.getInt(name));
                    }
                } else if (String.class.isAssignableFrom(field.getType())) {
                    if (_bundle.containsKey(name)) {
                        LogHelper.debug(false, activity, "saveActivityStateToBundle", "RESTORED STRING", "field=", name, "value=", _bundle.getString(name));
                        field.set(activity, _bundle.getString(name));
                    }
                }
            } catch (IllegalAccessException ex) {
                LogHelper.debug(true, activity, "restoreActivityStateFromBundle", "name=", name, ex);
            } catch (Exception ex) {
                LogHelper.debug(true, activity, "restoreActivityStateFromBundle", "name=", name, ex);
            }
        }
    }

    static void _restore(Activity activity, Bundle _bundle, String name, View obj) {
        for (String getter : sgetters) {
            _restoreUsingSetter(activity, _bundle, name, obj, getter);
        }
    }

    static void _save(Activity activity, Bundle _bundle, String name, View obj) {
        for (String getter : sgetters) {
            _saveUsingGetter(activity, _bundle, name, obj, getter);
        }
    }

    static void _restore(Activity activity, Bundle _bundle, String name, WebView obj) {
        LogHelper.debug(false, null, "RESTORED WebView");
        if (!_bundle.containsKey(name)) return;
        Bundle webviewbundle = _bundle.getBundle(name);
        // The null check keeps restoreState from receiving a missing nested bundle.
        if (webviewbundle != null) obj.restoreState(webviewbundle);
    }

    static void _save(Activity activity, Bundle _bundle, String name, WebView obj) {
        LogHelper.debug(false, null, "SAVED WebView");
        // The view writes its state into a fresh nested bundle, which replaces any earlier entry
        // under this field name.
        Bundle webviewbundle = new Bundle();
        obj.saveState(webviewbundle);
        _bundle.putBundle(name, webviewbundle);
    }

    static void _restore(Activity activity, Bundle _bundle, String name, EditText obj) {
        LogHelper.debug(true, null, "RESTORED EditText");
        // A null field is skipped, as is a bundle with no entry or no nested "text" value, so the
        // current text is left as it is.
        if (obj == null) return;
        if (!_bundle.containsKey(name)) return;
        Bundle editbundle = _bundle.getBundle(name);
        if (editbundle == null) return;
        if (editbundle.containsKey("text")) {
            obj.setText(editbundle.getString("text"));
        }
    }

    static void _save(Activity activity, Bundle _bundle, String name, EditText obj) {
        LogHelper.debug(true, null, "SAVED EditText");
        if (obj == null) return;
        Bundle editbundle = new Bundle();
        // Stored as a plain String, so only the characters are kept.
        editbundle.putString("text", obj.getText().toString());
        _bundle.putBundle(name, editbundle);
    }

    static void _restoreUsingSetter(Activity activity, Bundle _bundle, String name, View obj, String getter) {
        String key = name + "." + getter;
        String setter;
        Method method;
        setter = StringHelper.makeSetter(getter);
        LogHelper.debug(false, null, "NOV11:X.1", "key=", key, "_bundle=", _bundle);
        // A missing key means this property was not saved for this field (no accessor found or an
        // unsupported return type), so no setter is looked up.
        if (!_bundle.containsKey(key)) return;

        // tries boolean, int and String setters in turn; stops at the first one the view doesn't have
        try {
            // boolean
            method = obj.getClass().getMethod(setter, boolean.class);
            boolean value = _bundle.getBoolean(key);
            method.invoke(obj, value);
            LogHelper.debug(true, null, "RESTORED boolean", "key=", key, "value=", value);
        } catch (NoSuchMethodException ex) {
            return;
        } catch (IllegalAccessException ex) {
            LogHelper.debug(true, activity, "_restoreUsingSetter(boolean)", "key=", key, ex);
        } catch (InvocationTargetException ex) {
            LogHelper.debug(true, activity, "_restoreUsingSetter(boolean)", "key=", key, ex);
        }

        // Reached only when the view has a boolean setter, since its absence returned above.
        try {
            // int
            method = obj.getClass().getMethod(setter, int.class);
            int value = _bundle.getInt(key);
            method.invoke(obj, value);
            LogHelper.debug(true, null, "RESTORED int", "key=", key, "value=", value);
        } catch (NoSuchMethodException ex) {
            return;
        } catch (IllegalAccessException ex) {
            LogHelper.debug(true, activity, "_restoreUsingSetter(int)", "key=", key, ex);
        } catch (InvocationTargetException ex) {
            LogHelper.debug(true, activity, "_restoreUsingSetter(int)", "key=", key, ex);
        }

        // Reached only when the view has both a boolean and an int setter of this name.
        try {
            // String
            method = obj.getClass().getMethod(setter, String.class);
            String value = _bundle.getString(key);
            method.invoke(obj, value);
            LogHelper.debug(true, null, "RESTORED String", "key=", key, "value=", value);
        } catch (NoSuchMethodException ex) {
            // no error.
        } catch (IllegalAccessException ex) {
            LogHelper.debug(true, activity, "_restoreUsingSetter(int)", "key=", key, ex);
        } catch (InvocationTargetException ex) {
            LogHelper.debug(true, activity, "_restoreUsingSetter(int)", "key=", key, ex);
        }
    }

    /**
     * Looks up a public no-argument getter by the get-name, falling back to the is-name, and
     * stores the result under "key.property" according to its return type; int, boolean and String
     * results are stored, other types are skipped without logging.
     */
    static void _saveUsingGetter(Activity activity, Bundle _bundle, String _key, View _obj, String _getter) {
        // don't log, this spews too much data.
        LogHelper.debug(false, null, "NOV11:X.1", "_key=", _key, "_getter=", _getter);
        if (_obj == null) return;
        Method method = null;
        try {
            String getter = StringHelper.makeGetter(_getter);
            method = _obj.getClass().getMethod(getter);
        } catch (NoSuchMethodException ex) {
            // no error
        }
        if (method == null) {
            try {
                String getter = StringHelper.makeIsser(_getter);
                method = _obj.getClass().getMethod(getter);
            } catch (NoSuchMethodException ex) {
                // continue
            }
        }
        // Neither accessor is public on this view's class or its supertypes, since getMethod sees
        // only public methods, so nothing is saved for this property.
        if (method == null) return;

        try {
            if (int.class.isAssignableFrom(method.getReturnType())) {
                // invoke returns the primitive result boxed, hence the Integer cast that is
                // unboxed again by putInt.
                Integer value = (Integer) method.invoke(_obj, (Object[]) null);
                _bundle.putInt(_key + "." + _getter, value);
            } else if (boolean.class.isAssignableFrom(method.getReturnType())) {
                Boolean value = (Boolean) method.invoke(_obj, (Object[]) null);
                _bundle.putBoolean(_key + "." + _getter, value);
            } else if (String.class.isAssignableFrom(method.getReturnType())) {
                String value = (String) method.invoke(_obj, (Object[]) null);
                _bundle.putString(_key + "." + _getter, value);
            }
        } catch (IllegalAccessException ex) {
            LogHelper.debug(true, activity, "_saveUsingGetter", "method_name=", method.getName(), ex);
        } catch (InvocationTargetException ex) {
            LogHelper.debug(true, activity, "_saveUsingGetter", "method_name=", method.getName(), ex);
        }
    }
}
