/*
 * Wrapper around one SharedPreferences file that stores plain values directly and arbitrary
 * objects as Gson JSON strings. The first getInstance call creates the single shared instance.
 * Each put method only stages a change in the shared editor, so values reach the stored file after
 * commit is called.
 */
package com.fenbetor.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferenceHelper {
    private static PreferenceHelper instance;
    private static Gson gson = new Gson();
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceHelper(Context context, String namePreferences, int mode) {
        this.context = context;

        // A null or empty name falls back to the "complex_preferences" file.
        this.preferences = this.context.getSharedPreferences(namePreferences == null || namePreferences.equals("") ? "complex_preferences" : namePreferences, mode);
        this.editor = this.preferences.edit();
    }

    public static PreferenceHelper getInstance(Context context, String namePreferences, int mode) {
        // Later calls return the first instance and ignore their context, name and mode arguments.
        if (instance == null) {
            instance = new PreferenceHelper(context, namePreferences, mode);
        }

        return instance;
    }

    public SharedPreferences.Editor getEditor() {
        return this.editor;
    }

    public void put(String key, Object object) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("key is empty or null");
        } else if (object == null) {
            // A null object is saved as an empty string rather than removing the key.
            editor.putString(key, "");
        }else{
        	editor.putString(key, gson.toJson(object));	
        }
            
    }

    public <T> T get(String key, Class<T> classOfT) {
        T obj = null;
        // A missing key yields null, and any Gson parse failure is reported as an
        // IllegalArgumentException that names the key.
        String json = preferences.getString(key, null);

        if (json != null) {
            try {
                obj = gson.fromJson(json, classOfT);
            } catch (Exception e) {
                throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
            }
        }

        return obj;
    }
    
    public String getString(String key, String defValue){
    	return preferences.getString(key, defValue);
    }
    
    public void putString(String key,String value ){
    	editor.putString(key, value) ;
    }
    
    public int getInt(String key, int defValue){
    	return preferences.getInt(key, defValue);
    }
    
    public void putInt(String key, int value){
    	editor.putInt(key, value);
    }
    
    public boolean getBoolean(String key, boolean defValue){
    	return preferences.getBoolean(key, defValue);
    }
    
    public void putBoolean(String key, boolean value){
    	editor.putBoolean(key, value);
    }
    
    public void commit(){
    	editor.commit();
    }
}
