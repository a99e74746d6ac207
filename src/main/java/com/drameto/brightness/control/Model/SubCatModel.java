/*
 * Plain holder that readCategories fills from one sub_category entry.
 */
package com.drameto.brightness.control.Model;

import java.io.Serializable;

/**
 * One app of the house-ad feed.
 */
public class SubCatModel implements Serializable {
    public String name, imgurl, playurl;
}
