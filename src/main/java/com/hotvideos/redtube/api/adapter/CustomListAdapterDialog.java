/*
 * Builds the rows of the other-apps dialog from the list given to the constructor. Each row shows
 * an App's name, and its click listener passes the package name to openStorePage, which asks the
 * system to view that package's store page.
 */
package com.hotvideos.redtube.api.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hotvideos.redtube.api.model.App;

import java.util.List;

/**
 * The other-apps dialog's rows; a tap opens that app's store page.
 */
public class CustomListAdapterDialog extends ArrayAdapter<App> {
    public CustomListAdapterDialog(Context context, List<App> apps) {
        super(context, android.R.layout.simple_list_item_1, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and writes the item's toString() into it, so
        // the text is replaced with the name on the next lines.
        TextView view = (TextView) super.getView(position, convertView, parent);
        final App app = getItem(position);
        view.setText(app.getName());
        // A new listener is set on every call, so a reused row always opens the app it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(app.getPackageName());
            }
        });
        return view;
    }

    private void openStorePage(String packageName) {
        try {
            // The market: scheme reaches an installed store app. If starting it throws, for
            // example because no app handles the scheme, the same id is sent to the web page
            // instead.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception anfe) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
