/*
 * Works in two stages. A plain Thread fetches and parses the feed, because network calls are not
 * allowed on the main thread. runOnUiThread then fills the static adslist and the Share promo
 * fields. Only after that does it start Splash_MenuActivity, so the menu always sees this launch's
 * list and promo. readCategories is static and touches no shared state, while showAds changes
 * shared static state and runs on the UI thread.
 */
package com.drameto.brightness.control.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drameto.brightness.control.Model.CategoryModel;
import com.drameto.brightness.control.Model.SubCatModel;
import com.drameto.brightness.control.R;
import com.drameto.brightness.control.Webservices.JSONfunctions;
import com.drameto.brightness.control.common.Share;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Launcher: loads the house-ad feed off the main thread, keeps the apps of its active categories
 * in adslist, takes one of them as the menu's promo image, then opens the menu. When the feed
 * fails the list stays empty and the menu opens all the same.
 */
public class SplashHomeActivity extends Activity {

    /**
     * Static, so it outlives this activity and later screens read it. showAds clears and refills
     * it on every launch, and tests fill it by hand.
     */
    public static ArrayList<SubCatModel> adslist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getString(R.string.feed_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // readCategories treats a null result as an empty feed, so a failed fetch still
                // reaches showAds and the menu.
                final ArrayList<CategoryModel> categories = readCategories(JSONfunctions.getJSONfromURL(url));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAds(categories);
                        startActivity(new Intent(SplashHomeActivity.this, Splash_MenuActivity.class));
                        // finish removes the splash from the back stack, so Back in the menu does
                        // not return here.
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The feed's categories, each with its apps; those read before a malformed entry when one is met. */
    private static ArrayList<CategoryModel> readCategories(JSONObject json) {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        try {
            // A JSON object with no "data" key throws JSONException and yields an empty list.
            JSONArray data = json == null ? new JSONArray() : json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                CategoryModel category = new CategoryModel();
                category.setId(item.optString("id"));
                category.setName(item.optString("name"));
                category.setIs_active(item.optString("is_active"));
                // getJSONArray throws when sub_category is absent, and that ends the whole parse.
                // The category being built is dropped, because it is added only after its apps.
                // Example: three items where the second lacks sub_category give a list holding
                // only the first.
                JSONArray apps = item.getJSONArray("sub_category");
                for (int j = 0; j < apps.length(); j++) {
                    JSONObject app = apps.getJSONObject(j);
                    SubCatModel model = new SubCatModel();
                    model.name = app.optString("name");
                    model.imgurl = app.optString("imgurl");
                    model.playurl = app.optString("playurl");
                    category.getSub_category().add(model);
                }
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    private static void showAds(ArrayList<CategoryModel> categories) {
        adslist.clear();
        for (CategoryModel category : categories) {
            // Only an is_active of exactly "1" counts. optString also turns a numeric 1 into "1",
            // and a null value fails equals without throwing.
            if ("1".equals(category.getIs_active())) {
                adslist.addAll(category.getSub_category());
            }
        }
        // The flag also guards nextInt below, which throws on a bound of 0.
        Share.is_button_click = !adslist.isEmpty();
        if (Share.is_button_click) {
            SubCatModel promo = adslist.get(new Random().nextInt(adslist.size()));
            Share.ntv_img = promo.imgurl;
            Share.ntv_inglink = promo.playurl;
        }
    }
}
