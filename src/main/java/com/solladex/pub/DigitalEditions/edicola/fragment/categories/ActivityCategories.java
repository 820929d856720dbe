/*
 * Lets the user pick a category and hands it back to the caller. A fragment or activity starts
 * this activity for a result with REQUEST_CODE, and the activity shows FragmentCategoryList. When
 * that list reports a click through categoryClick, the chosen Category is returned under
 * ARG_CATEGORY with RESULT_OK and the activity closes.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solladex.pub.DigitalEditions.ActivityBackFragment;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.list.AdapterCategory;

import it.taldalor.solladex.models.objects.Category;

public class ActivityCategories extends ActivityBackFragment implements AdapterCategory.OnCategoryEvents {

    public static int REQUEST_CODE = 20001;
    public static String ARG_CATEGORY = "ARG_CATEGORY";

    /**
     * Start the activity
     *
     * @param fragment The parent fragment
     */
    public static void startActivity(Fragment fragment) {
        // Both overloads use the same REQUEST_CODE, so the caller's onActivityResult has to match
        // on 20001 to read the picked category.
        fragment.startActivityForResult(getIntent(fragment.getContext()), REQUEST_CODE);
    }

    /**
     * Start the activity
     *
     * @param activity The parent activity
     */
    public static void startActivity(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CODE);
    }

    /**
     * Get the intent
     *
     * @param context The context
     * @return The intent
     */
    private static Intent getIntent(Context context) {
        return new Intent(context, ActivityCategories.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including after a configuration change. replace swaps out
        // any fragment already in the container instead of stacking a second list.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentCategoryList()).commit();
    }

    @Override
    public void categoryClick(Category category) {
        Intent result = new Intent();
        result.putExtra(ARG_CATEGORY, category);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

}
