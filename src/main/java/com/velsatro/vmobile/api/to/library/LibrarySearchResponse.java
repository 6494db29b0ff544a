/*
 * Turns a library search reply, given as a JSON object, into a success flag, two error strings and
 * a list of SearchItems built one per item object. The "Items" value may arrive either as an array
 * or as a single object. Both shapes end up in the same list.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrarySearchResponse {

    private String error;
    private boolean success;
    private String errorDetailed;
    private ArrayList<SearchItems> searchItems;

    public LibrarySearchResponse(){

    }

    /**
     * Missing keys never throw here: optString yields an empty string and optBoolean yields false,
     * so an absent "Success" reads as failure.
     */
    public LibrarySearchResponse(JSONObject jsonObject){

        error = jsonObject.optString("Error");
        errorDetailed = jsonObject.optString("ErrorDetailed");
        success = jsonObject.optBoolean("Success");

        // Created before parsing, so after this constructor the list is non-null even when "Items"
        // is missing; only the no-arg constructor leaves it null.
        searchItems = new ArrayList<>();
        JSONArray arraySearchItems = jsonObject.optJSONArray("Items");

        // Items sent as an array
        if(arraySearchItems != null){
            int searchItemsLength = arraySearchItems.length();
            for(int i = 0; i < searchItemsLength; i++){

                JSONObject item = arraySearchItems.optJSONObject(i);
                // Array elements that are not JSON objects are skipped instead of aborting the
                // whole parse.
                if(item != null)
                    searchItems.add(new SearchItems(item));
            }
        }
        // Single item sent as an object
        else {

            JSONObject item = jsonObject.optJSONObject("Items");
            if(item != null)
                searchItems.add(new SearchItems(item));
        }

    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetailed() {
        return errorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<SearchItems> getSearchItems() {
        return searchItems;
    }

    public void setSearchItems(ArrayList<SearchItems> searchItems) {
        this.searchItems = searchItems;
    }
}
