/*
 * Plain serializable holder for one category: id, name and is_active as strings, plus a list of
 * SubCatModel entries. Serializing it succeeds only if every SubCatModel in the list is also
 * serializable.
 */
package com.drameto.brightness.control.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable {
    public String id,name,is_active;

    /**
     * Starts as an empty list rather than null, so getSub_category gives a usable list until
     * setSub_category replaces it.
     */
    public ArrayList<SubCatModel> sub_category=new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SubCatModel> getSub_category() {
        return sub_category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSub_category(ArrayList<SubCatModel> sub_category) {
        this.sub_category = sub_category;
    }
}
