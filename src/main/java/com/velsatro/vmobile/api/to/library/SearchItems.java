/*
 * Builds one search result from a JSON object, reading copy counts, author, the "TitleId"
 * identifier, notes, title, publication year and a nested media type. Co-authors under
 * "OthersAuthors" may come as an array or as a single value, and both are normalised into a list
 * of strings. LibrarySearchResponse calls the JSON constructor once per item object; the no-arg
 * constructor leaves every field unset.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchItems {

    private String totalCopiesAvailableHeaderDescription;
    private double totalCopiesAvailable;
    private double totalCopies;
    private String author;
    private String id;
    private ArrayList<String> othersAuthors;
    private MediaType mediaType;
    private String notes;
    private String title;
    private String publicationYear;

    public SearchItems(){

    }

    public SearchItems(JSONObject jsonObject){

        totalCopiesAvailableHeaderDescription = jsonObject.optString("TotalCopiesAvailableHeaderDescription");
        // optDouble returns NaN, not zero, when the key is missing or not numeric, so check with
        // Double.isNaN before doing arithmetic on these counts.
        totalCopiesAvailable = jsonObject.optDouble("TotalCopiesAvailable");
        totalCopies = jsonObject.optDouble("TotalCopies");
        author = jsonObject.optString("Author");
        id = jsonObject.optString("TitleId");

        // Always created, so the list is empty rather than null when no co-authors are sent.
        othersAuthors = new ArrayList<>();
        JSONArray arrayOthersAuthors = jsonObject.optJSONArray("OthersAuthors");

        // Multiple authors
        if(arrayOthersAuthors != null){

            int othersAuthorsLength = arrayOthersAuthors.length();
            for(int i = 0; i < othersAuthorsLength; i++){

                String item = arrayOthersAuthors.optString(i);
                if(item != null)
                    othersAuthors.add(item);
            }
        }
        // Single author
        else {

            // isNull is true both for a missing key and for an explicit JSON null, so this branch
            // adds an entry only when a real value is present. A numeric value is stored in its
            // string form by optString.
            String item = jsonObject.optString("OthersAuthors");
            if(!jsonObject.isNull("OthersAuthors"))
                othersAuthors.add(item);
        }

        // optJSONObject returns null when "MediaType" is absent or is not an object, and that null
        // is passed to the MediaType constructor as it is.
        mediaType = new MediaType(jsonObject.optJSONObject("MediaType"));
        notes = jsonObject.optString("Notes");
        title = jsonObject.optString("Title");
        publicationYear = jsonObject.optString("PublicationYear");

    }

    public double getTotalCopiesAvailable() {
        return totalCopiesAvailable;
    }

    public void setTotalCopiesAvailable(double totalCopiesAvailable) {
        this.totalCopiesAvailable = totalCopiesAvailable;
    }

    public double getTotalCopies() {
        return totalCopies;
    }

    public void setTotalCopies(double totalCopies) {
        this.totalCopies = totalCopies;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getOthersAuthors() {
        return othersAuthors;
    }

    public void setOthersAuthors(ArrayList<String> othersAuthors) {
        this.othersAuthors = othersAuthors;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublicationYear() {
        return publicationYear;
    }

    public void setPublicationYear(String publicationYear) {
        this.publicationYear = publicationYear;
    }

    public String getTotalCopiesAvailableHeaderDescription() {
        return totalCopiesAvailableHeaderDescription;
    }

    public void setTotalCopiesAvailableHeaderDescription(String totalCopiesAvailableHeaderDescription) {
        this.totalCopiesAvailableHeaderDescription = totalCopiesAvailableHeaderDescription;
    }
}
