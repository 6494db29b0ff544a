/*
 * Keeps a list of SchoolClassNotificationRequest entries in shared preferences as one JSON string
 * under the key "posts". The constructor loads the list at once. Callers then change it through
 * getItems or setItems, and save writes it back.
 */
package com.velsatro.vmobile.api.to.notification;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SchoolClassPostsDB {

    private Context context;
    private List<SchoolClassNotificationRequest> items;

    public SchoolClassPostsDB(Context context){
        this.context = context;
        items = new ArrayList<>();
        load();
    }

    public List<SchoolClassNotificationRequest> getItems() {
        return items;
    }

    public void setItems(List<SchoolClassNotificationRequest> items) {
        this.items = items;
    }

    /**
     * A missing or empty stored string leaves the empty list from the constructor in place;
     * otherwise Gson replaces it with the decoded list.
     */
    private void load(){
        String json = SharedPreferencesHelper.read(context,
                context.getString(R.string.shared_prefs_name_scdb), "posts", null);
        if(!TextUtils.isEmpty(json)){

            Type type = new TypeToken<List<SchoolClassNotificationRequest>>(){}.getType();
            items = new Gson().fromJson(json, type);

        }
    }

    public void save(){

        // An empty list is never written, so emptying items and then saving keeps the previously
        // stored posts, and load brings them back next time.
        if(items.size() > 0){
            // Armazena no shared prefs
            Type type = new TypeToken<List<SchoolClassNotificationRequest>>(){}.getType();
            String strJson = new Gson().toJson(items, type);
            SharedPreferencesHelper.write(context,
                    context.getString(R.string.shared_prefs_name_scdb), "posts", strJson);
        }

    }
}
